// Stand-in for the MoPub SDK (its base needs libraries that are not served); not MoPub's code.
// Keeps the user's consent as the app passed it on: null until granted or revoked.
package com.mopub.common.privacy;

public class PersonalInfoManager
{
    private Boolean consent;

    public void grantConsent()
    {
        consent = true;
    }

    public void revokeConsent()
    {
        consent = false;
    }

    public Boolean getConsent()
    {
        return consent;
    }
}
