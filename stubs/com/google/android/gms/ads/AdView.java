/*
 * Stand-in for the ad SDK's banner AdView, which no registry here serves: a plain View that takes
 * its size, unit id and request and fetches and shows no ad, so the page keeps an empty strip of
 * the banner's height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
