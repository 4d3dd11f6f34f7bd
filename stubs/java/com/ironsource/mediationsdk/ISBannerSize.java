package com.ironsource.mediationsdk;

/**
 * Stand-in for the ad SDK's banner size: only the standard banner.
 */
public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
}
