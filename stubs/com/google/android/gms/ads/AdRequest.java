// Stand-in for Google Mobile Ads' AdRequest (the ad service can't be had here): a request that
// carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code a load reports when no ad service can be reached. */
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
