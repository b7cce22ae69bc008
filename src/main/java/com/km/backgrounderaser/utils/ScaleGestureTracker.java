package com.km.backgrounderaser.utils;

import android.view.MotionEvent;

/** Follows a pinch of the first two fingers. */
public class ScaleGestureTracker {

    public interface OnScaleListener {
        void onScaleChanged(ScaleGestureTracker tracker);
    }

    private final OnScaleListener listener;
    private boolean active;
    private float scale = 1;
    private float startScale;
    private float startDistance;

    public ScaleGestureTracker(OnScaleListener listener) {
        this.listener = listener;
    }

    /** Tells the listener of each move while two fingers are down. */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                startScale = scale;
                active = event.getPointerCount() == 2 && startDistance > 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (active) {
                    scale = startScale * distance(event) / startDistance;
                    listener.onScaleChanged(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                active = false;
                break;
        }
        return true;
    }

    /** The scale at the gesture's start times the fingers' distance now over their distance then. */
    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }
}
