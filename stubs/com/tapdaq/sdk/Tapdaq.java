// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
// The one host: it keeps the app's settings and the handler that receives every adapter's events.
package com.tapdaq.sdk;

import android.content.Context;

import com.tapdaq.sdk.common.TDAdEventHandler;

public class Tapdaq
{
    private static final Tapdaq instance = new Tapdaq();

    private final TapdaqConfig config = new TapdaqConfig();
    private final TDAdEventHandler adEventHandler = new TDAdEventHandler();

    public static Tapdaq getInstance()
    {
        return instance;
    }

    public TapdaqConfig config()
    {
        return config;
    }

    public TDAdEventHandler getAdEventHandler()
    {
        return adEventHandler;
    }

    public boolean isConsentGiven(Context context)
    {
        return config.isConsentGiven();
    }

    public STATUS isUserSubjectToGDPR(Context context)
    {
        return config.isUserSubjectToGDPR();
    }
}
