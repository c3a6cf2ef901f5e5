/*
 * Application subclass that only holds in-app product ids: one test id plus low, mid and high
 * no-ads ids.
 */
package com.evlerio.android.wave.app;

import android.app.Application;

public class WaveWatch extends Application {

    static final String SKU_TEST = "android.test.purchased";
    public static final String SKU_LOW = "ww_noads_low";
    public static final String SKU_MID = "ww_noads_mid";
    public static final String SKU_HI = "ww_noads_hi";

}
