/*
 * Stand-in for Google's ad request, which can't be had here: the stand-in ads need no targeting.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    /** The status code passed to a failed load when there is no network connection. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
