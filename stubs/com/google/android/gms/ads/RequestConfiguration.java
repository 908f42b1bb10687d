/* Stand-in for Google Mobile Ads, which the registries here do not serve: no network, no real ads. */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration
{
    private final List<String> testDeviceIds;

    private RequestConfiguration(final List<String> testDeviceIds) {
        this.testDeviceIds = testDeviceIds;
    }

    public static class Builder
    {
        private List<String> testDeviceIds;

        public Builder setTestDeviceIds(final List<String> testDeviceIds) {
            this.testDeviceIds = testDeviceIds;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(testDeviceIds);
        }
    }
}
