package com.dexati.adclient;

import android.app.Application;
import android.widget.LinearLayout;

/** Stand-in for the ad network's promotion banner: it shows nothing. */
public class AppPromoBanner {

    public static void show(Application application, LinearLayout container, int count, String[] appIds,
                            String[] appNames, String[] appPackages, Integer[] resIds) {
    }
}
