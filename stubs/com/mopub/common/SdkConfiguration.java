// Stand-in for the MoPub SDK (its base needs libraries that are not served); not MoPub's code.
package com.mopub.common;

public class SdkConfiguration
{
    final String adUnitId;

    private SdkConfiguration(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public static class Builder
    {
        private final String adUnitId;

        public Builder(String adUnitId)
        {
            this.adUnitId = adUnitId;
        }

        public SdkConfiguration build()
        {
            return new SdkConfiguration(adUnitId);
        }
    }
}
