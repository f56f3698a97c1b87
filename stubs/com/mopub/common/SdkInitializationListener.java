// Stand-in for the MoPub SDK (its base needs libraries that are not served); not MoPub's code.
package com.mopub.common;

public interface SdkInitializationListener
{
    void onInitializationFinished();
}
