// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
// The base of each network adapter: its state, network and credentials, the ads it has stored
// for the requests that loaded them, and the host's event handler. What a network does not
// support stays as here: not ready, nothing loaded or shown.
package com.tapdaq.sdk.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.adnetworks.TDAdRequest;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.model.TMAdSize;
import com.tapdaq.sdk.model.config.TDNetwork;
import com.tapdaq.sdk.model.waterfall.TDBidToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TMAdapter
{
    private TDAdapterStatus status = TDAdapterStatus.WAITING;
    private TDNetwork network;
    private final Map<TDAdRequest, Object> ads = new HashMap<TDAdRequest, Object>();

    public abstract int getID();

    public abstract String getAdapterVersion();

    public void initialise(Activity activity, TDNetwork network)
    {
        this.network = network;
    }

    public TDNetwork getNetwork()
    {
        return network;
    }

    public String getName()
    {
        return network == null ? null : network.getName();
    }

    protected String getAppId()
    {
        return network == null || network.getCredentials() == null ? null : network.getCredentials().getCredentialsString("app_id");
    }

    protected String getAppKey()
    {
        return network == null || network.getCredentials() == null ? null : network.getCredentials().getCredentialsString("app_key");
    }

    public boolean hasCredentials(Context context)
    {
        return getAppId() != null;
    }

    public boolean hasRequiredActivities(Context context)
    {
        return true;
    }

    public String getSdkVersion()
    {
        return null;
    }

    public TDAdapterStatus getStatus()
    {
        return status;
    }

    public boolean isWaitingState()
    {
        return status == TDAdapterStatus.WAITING;
    }

    public void setState(Context context, TDAdapterStatus status)
    {
        TLog.debug(getName() + " - " + status);
        this.status = status;
    }

    public boolean isInitialised(Context context)
    {
        return status == TDAdapterStatus.READY;
    }

    /** The host keeps the app's privacy settings in its config; a network adapter passes them on. */
    public void setConsent(Context context, boolean hasConsent)
    {
    }

    public void setUserSubjectToGDPR(Context context, STATUS status)
    {
    }

    public void onResume(Context context)
    {
    }

    public void onPause(Context context)
    {
    }

    public List<TDBidToken> getBidTokens(Context context)
    {
        return new ArrayList<TDBidToken>();
    }

    public boolean canDisplayInterstitial(Context context)
    {
        return false;
    }

    public boolean canDisplayVideo(Context context)
    {
        return false;
    }

    public boolean canDisplayRewardedVideo(Context context)
    {
        return false;
    }

    public boolean isBannerAvailable(Context context, TMAdSize size)
    {
        return false;
    }

    public boolean isAdReady(Activity activity, TDAdRequest adRequest)
    {
        return false;
    }

    public ViewGroup loadAd(Activity activity, TMAdSize size, TDAdRequest adRequest)
    {
        return null;
    }

    public void destroyBanner(View view)
    {
    }

    protected void loadInterstitial(Activity activity, TDAdRequest adRequest)
    {
    }

    protected void loadVideo(Activity activity, TDAdRequest adRequest)
    {
    }

    protected void loadRewardedVideo(Activity activity, TDAdRequest adRequest)
    {
    }

    protected void showInterstitial(Activity activity, TDAdRequest adRequest)
    {
    }

    protected void showVideo(Activity activity, TDAdRequest adRequest)
    {
    }

    protected void showRewardedVideo(Activity activity, TDAdRequest adRequest)
    {
    }

    protected void storeAd(Object ad, TDAdRequest adRequest)
    {
        ads.put(adRequest, ad);
    }

    protected <T> T getAd(Class<T> type, TDAdRequest adRequest)
    {
        Object ad = ads.get(adRequest);
        return type.isInstance(ad) ? type.cast(ad) : null;
    }

    protected void removeAd(TDAdRequest adRequest)
    {
        ads.remove(adRequest);
    }

    protected Tapdaq getStatsManager()
    {
        return Tapdaq.getInstance();
    }

    protected TDAdEventHandler getAdEventHandler()
    {
        return Tapdaq.getInstance().getAdEventHandler();
    }
}
