package com.km.backgrounderaser.utils;

import android.app.Activity;
import android.util.Log;

/** Logs when a screen starts and stops being used; no analytics service is behind it. */
public class ActivityTracker {

    private static final String TAG = "ActivityTracker";

    public static void startTracking(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getSimpleName());
    }

    public static void stopTracking(Activity activity) {
        Log.i(TAG, "stop " + activity.getClass().getSimpleName());
    }
}
