package com.km.backgrounderaser.utils;

import android.view.MotionEvent;

/** Follows the turn of the line between the first two fingers. */
public class RotationGestureTracker {

    public interface OnRotationListener {
        void onRotationChanged(RotationGestureTracker tracker);
    }

    private final OnRotationListener listener;
    private boolean active;
    private float lastLine;
    private float angle;

    public RotationGestureTracker(OnRotationListener listener) {
        this.listener = listener;
    }

    /** Tells the listener of each move while two fingers are down. */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                active = event.getPointerCount() == 2;
                lastLine = line(event);
                angle = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (active) {
                    // Each step is taken the short way round, so turns past 180 degrees add up.
                    float line = line(event);
                    angle += ((line - lastLine) % 360 + 540) % 360 - 180;
                    lastLine = line;
                    listener.onRotationChanged(this);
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

    /**
     * Degrees the line between the fingers has turned since the second finger went down,
     * clockwise positive, as canvas.rotate takes it.
     */
    public float getAngle() {
        return angle;
    }

    private static float line(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
