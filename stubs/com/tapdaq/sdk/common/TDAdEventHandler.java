// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
// Receives every adapter's ad events; keeps and logs each one as
// "event network type[ detail]", e.g. "OnDidFailToLoad MoPub video 1000 Failed to load ad".
package com.tapdaq.sdk.common;

import android.app.Activity;
import android.util.Log;

import com.tapdaq.sdk.adnetworks.TDAdRequest;
import com.tapdaq.sdk.adnetworks.TapdaqAd;

import java.util.ArrayList;
import java.util.List;

public class TDAdEventHandler
{
    private static final String[] TYPES = {"banner", "interstitial", "video", "rewarded_video"};

    /** Each event received, oldest first. */
    public final List<String> events = new ArrayList<String>();

    private void record(String event, TapdaqAd ad, Object detail)
    {
        String line = event + " " + ad.getNetwork() + " " + TYPES[ad.getType()] + (detail == null ? "" : " " + detail);
        events.add(line);
        Log.i("Tapdaq", line);
    }

    public void OnDidLoad(TapdaqAd ad)
    {
        record("OnDidLoad", ad, null);
    }

    public void OnDidFailToLoad(Activity activity, TapdaqAd ad, TDAdRequest request, TMAdError error)
    {
        record("OnDidFailToLoad", ad, error);
    }

    public void OnDidDisplay(Activity activity, TapdaqAd ad)
    {
        record("OnDidDisplay", ad, null);
    }

    public void OnDidFailToDisplay(TapdaqAd ad, TMAdError error)
    {
        record("OnDidFailToDisplay", ad, error);
    }

    public void OnDidClick(TapdaqAd ad)
    {
        record("OnDidClick", ad, null);
    }

    public void OnDidClose(Activity activity, TapdaqAd ad)
    {
        record("OnDidClose", ad, null);
    }

    public void OnVideoComplete(TapdaqAd ad)
    {
        record("OnVideoComplete", ad, null);
    }

    public void OnRewardVerified(Activity activity, TapdaqAd ad, boolean verified)
    {
        record("OnRewardVerified", ad, verified);
    }
}
