// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
// One request of an ad type (0 banner, 1 interstitial, 2 video, 3 rewarded video) for a network:
// its ad unit id, the network's map of ad unit ids, its waterfall item and the app's listener.
// The host uses the same request to load a placement and then to show it.
package com.tapdaq.sdk.adnetworks;

import com.tapdaq.sdk.listeners.TMAdListenerBase;
import com.tapdaq.sdk.model.waterfall.TDWaterfallItem;

import java.util.HashMap;
import java.util.Map;

public class TDAdRequest
{
    private final int type;
    private final String adUnitId;
    private final Map<String, Object> adUnitIds = new HashMap<String, Object>();
    private final TDWaterfallItem waterfallItem;
    private final TMAdListenerBase listener;

    public TDAdRequest(int type, String adUnitId, TDWaterfallItem waterfallItem, TMAdListenerBase listener)
    {
        this.type = type;
        this.adUnitId = adUnitId;
        this.waterfallItem = waterfallItem;
        this.listener = listener;
    }

    public int getType()
    {
        return type;
    }

    public String getAdUnitId()
    {
        return adUnitId;
    }

    /** The network's ad unit ids by key; the host fills it. */
    public Map<String, Object> getAdUnitIds()
    {
        return adUnitIds;
    }

    public TDWaterfallItem getWaterfallItem()
    {
        return waterfallItem;
    }

    public TMAdListenerBase getListener()
    {
        return listener;
    }
}
