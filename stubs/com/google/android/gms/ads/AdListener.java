/*
 * Stand-in for the ad SDK's AdListener, which no registry here serves. The stand-in ads open and
 * close nothing, so these callbacks are never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
