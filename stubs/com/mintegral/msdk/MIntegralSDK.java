// Stand-in for the Mintegral SDK (not served); not Mintegral's code.
// Starting answers on the main thread: the status becomes COMPLETED when both an app id and an
// app key were given. Videos fill unless the app (a test or the example) sets fill to false; the
// user watches each to its end (and so earns its reward) unless rewardUser is false, and taps it
// when userClicks is set.
package com.mintegral.msdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK
{
    public enum PLUGIN_LOAD_STATUS
    {
        INITIAL, INITIALIZING, COMPLETED
    }

    public static boolean fill = true;
    public static boolean rewardUser = true;
    public static boolean userClicks = false;

    private PLUGIN_LOAD_STATUS status = PLUGIN_LOAD_STATUS.INITIAL;
    private final Map<String, Integer> privateInfo = new HashMap<String, Integer>();

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(final Map<String, String> configuration, Context context)
    {
        status = PLUGIN_LOAD_STATUS.INITIALIZING;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                boolean started = configuration.get("appId") != null && configuration.get("appKey") != null;
                status = started ? PLUGIN_LOAD_STATUS.COMPLETED : PLUGIN_LOAD_STATUS.INITIAL;
                Log.i("Mintegral", "init " + status);
            }
        });
    }

    public PLUGIN_LOAD_STATUS getStatus()
    {
        return status;
    }

    public void setUserPrivateInfoType(Context context, String type, int value)
    {
        privateInfo.put(type, value);
    }

    /** What the app last set for the type, or null. */
    public Integer getUserPrivateInfoType(String type)
    {
        return privateInfo.get(type);
    }
}
