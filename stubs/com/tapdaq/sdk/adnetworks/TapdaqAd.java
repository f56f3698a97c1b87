// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
// One advert that an adapter reports on: the request it answers and the network that serves it.
package com.tapdaq.sdk.adnetworks;

import android.app.Activity;

import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.listeners.TMAdListenerBase;

public class TapdaqAd
{
    private final TDAdRequest adRequest;
    private final String network;
    private TMAdListenerBase adListener;

    public TapdaqAd(Tapdaq statsManager, TDAdRequest adRequest, String network)
    {
        this.adRequest = adRequest;
        this.network = network;
    }

    /** The host's load timeout is not kept here: a load ends only by the network's answer. */
    public TapdaqAd withTimeout(Activity activity, TDAdRequest adRequest)
    {
        return this;
    }

    public TDAdRequest getAdRequest()
    {
        return adRequest;
    }

    public int getType()
    {
        return adRequest.getType();
    }

    public String getNetwork()
    {
        return network;
    }

    public void setAdListener(TMAdListenerBase listener)
    {
        adListener = listener;
    }
}
