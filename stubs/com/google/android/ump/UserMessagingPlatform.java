/* Stand-in for the User Messaging Platform, which the registries here do not serve: no network, no real form. */
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform
{
    public interface OnConsentFormLoadSuccessListener
    {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener
    {
        void onConsentFormLoadFailure(FormError error);
    }

    private static ConsentInformation consentInformation;

    /** Consent is kept for the app's process, that is as long as its Application lives. */
    public static ConsentInformation getConsentInformation(final Context context) {
        final Context application = context.getApplicationContext();
        if (consentInformation == null || consentInformation.application != application) {
            consentInformation = new ConsentInformation(application);
        }
        return consentInformation;
    }

    public static void loadConsentForm(final Context context, final OnConsentFormLoadSuccessListener success, final OnConsentFormLoadFailureListener failure) {
        // Loads at once on the caller's stack and never fails; the library loads asynchronously
        // and can fail.
        success.onConsentFormLoadSuccess(new ConsentForm(getConsentInformation(context)));
    }
}
