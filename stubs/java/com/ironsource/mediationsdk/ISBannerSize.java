/* Stand-in for IronSource's ISBannerSize (the real ad network can't be reached here). */
package com.ironsource.mediationsdk;

public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize();
}
