package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner size: the ad service is not rebuilt here.
 */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
