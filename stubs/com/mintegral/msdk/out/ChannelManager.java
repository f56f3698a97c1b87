// Stand-in for the Mintegral SDK (not served); not Mintegral's code.
package com.mintegral.msdk.out;

import android.util.Log;

public class ChannelManager
{
    public static void setChannel(String channel)
    {
        Log.i("Mintegral", "channel " + channel);
    }
}
