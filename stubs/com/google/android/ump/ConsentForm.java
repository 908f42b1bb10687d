/* Stand-in for the User Messaging Platform, which the registries here do not serve: no network, no real form. */
package com.google.android.ump;

import android.app.Activity;

public class ConsentForm
{
    public interface OnConsentFormDismissedListener
    {
        void onConsentFormDismissed(FormError error);
    }

    private final ConsentInformation consentInformation;

    ConsentForm(final ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    /** Nothing is drawn: the person consents at once and the form is dismissed. */
    public void show(final Activity activity, final OnConsentFormDismissedListener listener) {
        consentInformation.consentStatus = ConsentInformation.ConsentStatus.OBTAINED;
        // Always passes a null error; the library passes a FormError when showing fails.
        listener.onConsentFormDismissed(null);
    }
}
