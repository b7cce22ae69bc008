package com.km.backgrounderaser.utils;

import android.view.MotionEvent;

// SKELETON: the eraser helper writes this class.
public class RotationGestureTracker {
    public interface OnRotationListener {
        void onRotationChanged(RotationGestureTracker tracker);
    }
    public RotationGestureTracker(OnRotationListener listener) { }
    public boolean onTouchEvent(MotionEvent event) { return true; }
    public float getAngle() { return 0; }
}
