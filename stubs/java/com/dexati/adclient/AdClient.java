package com.dexati.adclient;

import android.app.Application;

/** Stand-in for the ad network's interstitial client: no ad is ever due. */
public class AdClient {

    public static boolean shouldShowAd(Application application) {
        return false;
    }

    public static void showAd() {
    }
}
