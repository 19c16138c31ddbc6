/*
 * Stand-in for the interstitial ad service, which is not rebuilt here: it shows nothing and only
 * logs that an ad was asked for.
 */
package com.welrilor.officeshortcuts.ads;

import android.util.Log;

public class InterstitialAd {

    public static void show() {
        Log.i("InterstitialAd", "interstitial ad requested (stand-in: nothing shown)");
    }
}
