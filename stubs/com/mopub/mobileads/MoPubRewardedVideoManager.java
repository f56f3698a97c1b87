// Stand-in for the MoPub SDK (its base needs libraries that are not served); not MoPub's code.
package com.mopub.mobileads;

import android.location.Location;

public class MoPubRewardedVideoManager
{
    /** What a rewarded load is asked with; customerId is the app's data for its reward. */
    public static class RequestParameters
    {
        public final String keywords;
        public final String userDataKeywords;
        public final Location location;
        public final String customerId;

        public RequestParameters(String keywords, String userDataKeywords, Location location, String customerId)
        {
            this.keywords = keywords;
            this.userDataKeywords = userDataKeywords;
            this.location = location;
            this.customerId = customerId;
        }
    }
}
