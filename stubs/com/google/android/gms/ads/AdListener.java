// Stand-in for Google Mobile Ads' AdListener (the ad service can't be had here): the callbacks the
// app overrides, each doing nothing by default.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
