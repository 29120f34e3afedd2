// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.yandex.mobile.ads.common;

public class AdRequestError extends AdError {
    public static final int NO_FILL = 4;
    private final int code;

    public AdRequestError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
