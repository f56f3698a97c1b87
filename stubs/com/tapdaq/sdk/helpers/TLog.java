// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
package com.tapdaq.sdk.helpers;

import android.util.Log;

public class TLog
{
    private static final String TAG = "Tapdaq";

    public static boolean isDebugEnabled()
    {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void debug(String message)
    {
        Log.d(TAG, message);
    }

    public static void error(Exception e)
    {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
