package com.dexati.adclient;

import android.app.Activity;
import android.app.Application;

/**
 * Stand-in for the ad network's client, which can't be had here: it never has an ad, so every
 * caller takes its no-ad branch.
 */
public class AdManager {

    public static void init(Application application) {
    }

    public static boolean shouldShowExitAd(Application application) {
        return false;
    }

    public static void showExitAd(Activity activity) {
    }

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static void showAd() {
    }
}
