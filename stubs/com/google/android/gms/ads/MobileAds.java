/* Stand-in for Google Mobile Ads, which the registries here do not serve: no network, no real ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds
{
    public static void initialize(final Context context, final OnInitializationCompleteListener listener) {
        // Completion always comes on the next main-looper turn; the library first initializes its
        // SDK.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() { });
            }
        });
    }

    /** Nothing here reads the configuration: no ads are served. */
    public static void setRequestConfiguration(final RequestConfiguration configuration) {
    }
}
