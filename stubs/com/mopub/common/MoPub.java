// Stand-in for the MoPub SDK (its base needs libraries that are not served); not MoPub's code.
// Initialising answers on the main thread; after it the personal info manager exists. Ads fill
// unless the app (a test or the example) sets fill to false; each video plays to its end and its
// reward succeeds unless rewardUser is false; the user taps a full-screen ad when userClicks is set.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub
{
    public static final String SDK_VERSION = "5.10.0";

    public static boolean fill = true;
    public static boolean rewardUser = true;
    public static boolean userClicks = false;

    private static PersonalInfoManager personalInfoManager;

    public static void initializeSdk(Context context, final SdkConfiguration configuration, final SdkInitializationListener listener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                Log.i("MoPub", "initialised with ad unit " + configuration.adUnitId);
                personalInfoManager = new PersonalInfoManager();
                listener.onInitializationFinished();
            }
        });
    }

    public static PersonalInfoManager getPersonalInformationManager()
    {
        return personalInfoManager;
    }
}
