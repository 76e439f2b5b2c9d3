/*
 * Stand-in for the ad service's listener: the callbacks the app overrides, which the stand-in
 * ads never call, since no ad loads.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
