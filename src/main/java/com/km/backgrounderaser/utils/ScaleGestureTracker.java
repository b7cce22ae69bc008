package com.km.backgrounderaser.utils;

import android.view.MotionEvent;

// SKELETON: the eraser helper writes this class.
public class ScaleGestureTracker {
    public interface OnScaleListener {
        void onScaleChanged(ScaleGestureTracker tracker);
    }
    public ScaleGestureTracker(OnScaleListener listener) { }
    public boolean onTouchEvent(MotionEvent event) { return true; }
    public float getScale() { return 1; }
    public void setScale(float scale) { }
}
