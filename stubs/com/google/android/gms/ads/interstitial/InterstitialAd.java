/* Stand-in for Google Mobile Ads, which the registries here do not serve: no network, no real ads. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd
{
    private FullScreenContentCallback callback;

    /** The load always succeeds, reported on the main thread after this returns. */
    public static void load(final Context context, final String adUnitId, final AdRequest request, final InterstitialAdLoadCallback loadCallback) {
        // Never reports onAdFailedToLoad, which the library can.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(final FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Nothing is drawn: the ad counts as shown and at once dismissed. */
    public void show(final Activity activity) {
        // Without a callback nothing happens; the library still shows the ad.
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }
}
