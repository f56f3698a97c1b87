// Stand-in for Google's consent library (not served); not Google's code.
package com.google.ads.consent;

public interface ConsentFormListener
{
    void onConsentFormLoaded();

    void onConsentFormOpened();

    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    void onConsentFormError(String reason);
}
