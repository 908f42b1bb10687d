/* Stand-in for the User Messaging Platform, which the registries here do not serve: no network, no real form. */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class ConsentInformation
{
    /**
     * Two enum states; the library uses int constants that also include UNKNOWN and NOT_REQUIRED.
     */
    public enum ConsentStatus { REQUIRED, OBTAINED }

    public interface OnConsentInfoUpdateSuccessListener
    {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener
    {
        void onConsentInfoUpdateFailure(FormError error);
    }

    final Context application;
    ConsentStatus consentStatus = ConsentStatus.REQUIRED;     // until the form is dismissed

    ConsentInformation(final Context application) {
        this.application = application;
    }

    public void requestConsentInfoUpdate(final Activity activity, final ConsentRequestParameters parameters, final OnConsentInfoUpdateSuccessListener success, final OnConsentInfoUpdateFailureListener failure) {
        // Succeeds at once; the library's update can fail.
        success.onConsentInfoUpdateSuccess();
    }

    public boolean isConsentFormAvailable() {
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }
}
