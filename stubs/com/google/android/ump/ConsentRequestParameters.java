/* Stand-in for the User Messaging Platform, which the registries here do not serve: no network, no real form. */
package com.google.android.ump;

public class ConsentRequestParameters
{
    public static class Builder
    {
        /**
         * The flag is ignored; the library sends it with the request.
         */
        public Builder setTagForUnderAgeOfConsent(final boolean underAge) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
