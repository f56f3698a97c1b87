// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
package com.tapdaq.sdk.helpers;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class TDActivityUtil
{
    /** Whether the app's manifest declares the activity. */
    public static boolean IsActivityAvailable(Context context, Class<?> activity)
    {
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, activity), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
