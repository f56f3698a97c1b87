// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
package com.tapdaq.sdk.helpers;

import android.content.Context;
import android.content.res.Configuration;

public class TDDeviceInfo
{
    /** "landscape" or "portrait". */
    public static String getDeviceOrientation(Context context)
    {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    public static boolean isTablet(Context context)
    {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
