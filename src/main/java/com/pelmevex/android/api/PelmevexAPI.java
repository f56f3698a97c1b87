package com.pelmevex.android.api;

import android.app.Activity;
import android.content.Context;

import com.pelmevex.android.core.PelmeVex;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.workflow.AdLoadRequestEvent;
import com.pelmevex.android.workflow.AdState;

import java.util.HashMap;

/**
 * Public entry point of the SDK for apps. Forwards to PelmeVex and turns its listener calls into
 * the app's IAdEventsListener callbacks; each event delivered is acknowledged to PelmeVex so it
 * is not replayed again.
 */
public class PelmevexAPI implements PelmeVexAPIListener {

    /**
     * Created on first use; one per process.
     */
    private static PelmevexAPI instance;
    private IAdEventsListener listener;

    public static void setDebug(boolean debug) {
        Loggy.Enabled = debug;
    }

    public static synchronized PelmevexAPI getInstance() {
        if (instance == null) {
            instance = new PelmevexAPI();
        }
        return instance;
    }

    /**
     * Keeps the app's listener and loads the manifest from baseUrl + "/" + appId in the background;
     * onStarted follows once it is read.
     */
    public void initialize(Activity activity, String baseUrl, String appId, IAdEventsListener listener) {
        // The listener is kept before the manifest load starts, so onStarted can reach it.
        this.listener = listener;
        PelmeVex.getInstance().setServiceListener(activity, this, true);
        PelmeVex.getInstance().loadManifest(activity.getApplicationContext(), baseUrl, appId);
    }

    /**
     * Ends in onAdReady or onAdUnavailable for the zone.
     */
    public void load(Activity activity, String zone) {
        PelmeVex.getInstance().initAdController(activity, new AdLoadRequestEvent(zone));
    }

    public void show(Activity activity, String zone) {
        AdState adState = PelmeVex.getInstance().getAdController(zone);
        // Only a loaded ad not yet closed is shown; anything else answers onAdUnavailable at once.
        if (adState != null && adState.isLoaded() && !adState.isClosed()) {
            PelmeVex.getInstance().showAd(activity, adState);
            if (listener != null) {
                listener.onAdShown(zone);
            }
        } else if (listener != null) {
            listener.onAdUnavailable(zone);
        }
    }

    /**
     * Attaches to PelmeVex, which delivers what fired while the app was away.
     */
    public void onResume(Context context) {
        PelmeVex.getInstance().setServiceListener(context, this, false);
    }

    public void onPause(Context context) {
        // While detached, PelmeVex keeps events and replays them when onResume attaches again.
        PelmeVex.getInstance().setServiceListener(context, null, false);
    }

    @Override
    public void onServiceStarted() {
        // Acknowledged whether or not the app has a listener.
        PelmeVex.getInstance().removeStarted();
        if (listener != null) {
            listener.onStarted("");
        }
    }

    @Override
    public void onAdDidLoad(AdState adState) {
        PelmeVex.getInstance().removeAdStateForListener(adState);
        if (listener != null) {
            listener.onAdReady(adState.getZone());
        }
    }

    @Override
    public void onAdDidFail(AdState adState) {
        PelmeVex.getInstance().removeAdStateForListener(adState);
        if (listener != null) {
            listener.onAdUnavailable(adState.getZone());
        }
    }

    @Override
    public void onAdClosed(AdState adState, boolean rewarded, HashMap<String, String> mbrixVars) {
        if (listener == null) {
            return;
        }
        String zone = adState.getZone();
        // The order for one close: onAdClicked if tapped, onAdRewardConfirmation if rewarded, then
        // onAdClosed.
        if (adState.clicked) {
            listener.onAdClicked(zone);
        }
        if (rewarded) {
            listener.onAdRewardConfirmation(zone);
        }
        listener.onAdClosed(zone);
    }
}
