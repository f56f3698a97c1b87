// Stand-in for the pmt library that the game's activity starts; not its code. It only logs the start.
package com.pmtteam;

import android.app.Activity;
import android.util.Log;

public class pmt
{
    public static void Start(Activity activity)
    {
        Log.i("pmt", "Start " + activity.getClass().getName());
    }
}
