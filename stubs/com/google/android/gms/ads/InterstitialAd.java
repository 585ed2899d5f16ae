/*
 * Stand-in for the ad SDK's full-screen InterstitialAd, which no registry here serves: it takes
 * its unit id, listener and requests, and fetches and shows no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
