// Stand-in for the MoPub SDK (its base needs libraries that are not served); not MoPub's code.
package com.mopub.common;

public class MoPubReward
{
    private final boolean successful;

    public MoPubReward(boolean successful)
    {
        this.successful = successful;
    }

    public boolean isSuccessful()
    {
        return successful;
    }
}
