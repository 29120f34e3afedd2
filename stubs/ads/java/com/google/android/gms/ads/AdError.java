// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
