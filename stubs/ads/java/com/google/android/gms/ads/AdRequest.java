// Stand-in for the ad SDK (see README, stubs/ads): only the members the app calls; it never fills.
package com.google.android.gms.ads;

public class AdRequest {
}
