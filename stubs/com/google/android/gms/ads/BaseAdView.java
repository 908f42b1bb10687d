/* Stand-in for Google Mobile Ads, which the registries here do not serve: no network, no real ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout
{
    private String adUnitId;
    private AdSize adSize;

    public BaseAdView(final Context context) {
        super(context);
    }

    public void setAdUnitId(final String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(final AdSize adSize) {
        this.adSize = adSize;
    }

    /** The load always succeeds: the view takes the ad's size, in pixels, and stays empty. */
    public void loadAd(final AdRequest request) {
        final float density = getResources().getDisplayMetrics().density;
        // An unset size throws NullPointerException here; the library throws IllegalStateException
        // when the size or unit id is missing.
        setLayoutParams(new FrameLayout.LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
    }
}
