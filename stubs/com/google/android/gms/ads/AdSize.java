/* Stand-in for Google Mobile Ads, which the registries here do not serve: no network, no real ads. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize
{
    final int width, height;     // in dp

    public AdSize(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as asked, of the common banner height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(final Context context, final int width) {
        // The library derives this height from the screen; here it is fixed.
        return new AdSize(width, 50);
    }
}
