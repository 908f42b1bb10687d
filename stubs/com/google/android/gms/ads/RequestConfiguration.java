/* Stand-in for Google Mobile Ads, which the registries here do not serve: no network, no real ads. */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration
{
    public static class Builder
    {
        /** No ads are served here, so no device needs marking as a test device. */
        public Builder setTestDeviceIds(final List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
