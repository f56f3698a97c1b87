// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
// The app's settings that the adapters read; the app (the example or a test) sets them.
package com.tapdaq.sdk;

public class TapdaqConfig
{
    private STATUS userSubjectToGDPR = STATUS.UNKNOWN;
    private boolean consentGiven;
    private boolean forwardUserId;
    private String userId;

    public STATUS isUserSubjectToGDPR()
    {
        return userSubjectToGDPR;
    }

    public void setUserSubjectToGDPR(STATUS status)
    {
        userSubjectToGDPR = status;
    }

    public boolean isConsentGiven()
    {
        return consentGiven;
    }

    public void setConsentGiven(boolean consent)
    {
        consentGiven = consent;
    }

    public boolean shouldForwardUserId()
    {
        return forwardUserId;
    }

    public void setForwardUserId(boolean forward)
    {
        forwardUserId = forward;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String id)
    {
        userId = id;
    }
}
