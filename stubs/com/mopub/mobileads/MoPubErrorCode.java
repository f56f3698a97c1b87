// Stand-in for the MoPub SDK (its base needs libraries that are not served); not MoPub's code.
package com.mopub.mobileads;

public enum MoPubErrorCode
{
    NO_FILL, VIDEO_NOT_AVAILABLE
}
