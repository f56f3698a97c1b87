// Stand-in for Moat's viewability SDK (mbrx build); not Moat's code.
// It keeps and logs each tracking call the SDK makes, in events.
package com.moat.analytics.mobile.mbrx;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MoatAnalytics
{
    private static final MoatAnalytics instance = new MoatAnalytics();

    /** Each call, as "what: detail". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static MoatAnalytics getInstance()
    {
        return instance;
    }

    public void start(Application application)
    {
        start(new MoatOptions(), application);
    }

    public void start(MoatOptions options, Application application)
    {
        record("start", "adId=" + !options.disableAdIdCollection + " location=" + !options.disableLocationServices);
    }

    static void record(String what, String detail)
    {
        String line = what + ": " + detail;
        events.add(line);
        Log.i("Moat", line);
    }
}
