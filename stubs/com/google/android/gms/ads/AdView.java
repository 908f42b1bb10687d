/* Stand-in for Google Mobile Ads, which the registries here do not serve: no network, no real ads. */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView
{
    public AdView(final Context context) {
        super(context);
    }
}
