package com.pelmevex.android.core;

import android.content.Context;

import com.pelmevex.android.adviewfuncs.DelegateFuncs;
import com.pelmevex.android.adviewfuncs.VideoFuncs;
import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.scripting.Logger;
import com.pelmevex.android.scripting.ScriptManager;
import com.pelmevex.android.trackers.OfflineMetrics;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.workflow.AdLoadRequestEvent;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.Notifier;
import com.pelmevex.android.workflow.NullAdState;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Main entry point for Pelmevex.
 */
@SuppressWarnings("unused")
public class PelmeVex implements IAdEventsListener {

    /**
     * PelmeVex singleton instance.
     */
    private static PelmeVex instance = null;
    /**
     * ManifestLoader object
     */
    private ManifestLoader manifestLoader;
    /**
     * AdState map
     */
    private ConcurrentHashMap<String, AdState> adStateByZone;
    /**
     * AdState map for listeners
     */
    private ConcurrentHashMap<String, AdState> adStateListenerMap;
    private com.pelmevex.android.api.PelmeVexAPIListener serviceListener;
    public ConcurrentHashMap<String, String> callbackMap;

    /**
     * Returns the PelmeVex singleton instance.
     *
     * @return the PelmeVex singleton instance.
     */
    public synchronized static PelmeVex getInstance() {
        if (instance == null) {
            instance = new PelmeVex();
        }
        return instance;
    }

    public PelmeVex() {
        adStateByZone = new ConcurrentHashMap<String, AdState>();
        adStateListenerMap = new ConcurrentHashMap<String, AdState>();
        callbackMap = new ConcurrentHashMap<String, String>();
    }

    /**
     * Initialize pelmevex SDK with the given context and the app id
     *
     * @param ctx
     * @param appId
     */
    public void initializeProperties(Context ctx, String appId) {
        App.getInstance().setAppProperties(ctx, appId);
        Device.getInstance().setDeviceProperties(ctx);
        ScriptManager.getInstance().register("pelmevex", Logger.class);
        ScriptManager.getInstance().register("pelmevex", DelegateFuncs.class);
        ScriptManager.getInstance().register("pelmevex", VideoFuncs.class);
    }

    /**
     * Initializes the properties and loads the manifest on a background thread.
     */
    public void loadManifest(final Context ctx, final String baseURL,
                             final String appID) {

        // Captures this instance for the ManifestLoader callback target inside the runnable.
        final PelmeVex pelmeVex = this;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Properties and script functions are registered on the background thread before
                // the manifest loads, so they are ready when manifest processing runs.
                initializeProperties(ctx, appID);
                // manifestLoader is assigned only on this thread; until it is set, loadAd reports
                // failure.
                manifestLoader = new ManifestLoader(ctx, baseURL, appID, pelmeVex);
                manifestLoader.loadManifestInit();
            }

        });

        thread.start();
    }

    /**
     * Starts downloading an ad for the provided zone. If no manifest is loaded
     * or no zone is given, the request is reported as failed.
     *
     * @param activity the context
     * @param zoneId   zone id to load ad for
     */
    public void loadAd(final Context activity, final String zoneId) {
        // Without a manifest there is no zone config, so failure is reported under the empty zone
        // key rather than the requested one.
        if (manifestLoader == null || manifestLoader.getManifest() == null) {
            AdState adState = getAdStateForCallback("");
            adState.notifyFailed();
        } else {
            if (zoneId != null) {
                Adloader loader = new Adloader(manifestLoader.getManifest());
                loader.downloadAd(zoneId);
            } else {
                // A null zone is reported as failed under the empty zone key, as the maps here
                // take no null keys.
                AdState adState = getAdStateForCallback("");
                adState.notifyFailed();
            }
        }
    }


    /**
     * Requires a loaded manifest; calling before loadManifest finishes dereferences a null loader.
     */
    public void showAd(final Context activity, AdState adState) {
        adState.show(activity, false, manifestLoader.getManifest());
    }


    @Override
    public void onStarted(String zoneId) {

        // The "started" marker lets a listener attached later still receive onServiceStarted.
        callbackMap.put("started", "");
        if (serviceListener != null) {
            serviceListener.onServiceStarted();
        }
    }

    /**
     * AdListener callback for AdReady.
     *
     * @param zoneId the AdReady event fired on.
     */
    public void onAdReady(String zoneId) {
        AdState adState = getAdStateForCallback(zoneId);
        adStateListenerMap.put(zoneId, adState);
        if (serviceListener != null) {
            serviceListener.onAdDidLoad(adState);
        }
    }

    /**
     * AdListener callback for AdUnavailable.
     *
     * @param zoneId the AdUnavailable event fired on.
     */
    public void onAdUnavailable(String zoneId) {
        AdState adState = getAdStateForCallback(zoneId);
        adStateListenerMap.put(zoneId, adState);
        if (serviceListener != null) {
            serviceListener.onAdDidFail(adState);
        }
    }

    /**
     * AdListener callback for AdShown.
     *
     * @param zoneId the AdShown event fired on.
     */
    public void onAdShown(String zoneId) {

    }

    /**
     * AdListener callback for AdClicked.
     *
     * @param zoneId the AdClicked event fired on.
     */
    public void onAdClicked(String zoneId) {

    }

    /**
     * AdListener callback for AdClosed.
     *
     * @param zoneId the AdClosed event fired on.
     */
    public void onAdClosed(String zoneId) {

    }

    /**
     * AdListener callback for AdRewardConfirmation.
     *
     * @param zoneId the AdRewardConfirmation event fired on.
     */
    public void onAdRewardConfirmation(String zoneId) {

    }


    /**
     * Never returns null: a zone with no stored state gets a fresh NullAdState, so callers can
     * notify on it directly.
     */
    private AdState getAdStateForCallback(String zoneId) {
        AdState adState = null;
        if (adStateByZone.containsKey(zoneId)) {
            adState = adStateByZone.get(zoneId);
        } else {
            // No stored state for this zone: use a placeholder state.
            AdLoadRequestEvent adRequestEvent = new AdLoadRequestEvent(zoneId);
            adState = new NullAdState(adRequestEvent);
        }
        return adState;
    }


    /**
     * Replays events that fired before a listener was attached: service start, pending
     * ready/failed states, then closed ads, which are purged afterwards so each close is delivered
     * once.
     */
    public void setServiceListener(Context context, com.pelmevex.android.api.PelmeVexAPIListener serviceListener, boolean backgroundSet) {
        Loggy.service("setServiceListener:listener:" + serviceListener);
        this.serviceListener = serviceListener;
        if (serviceListener != null) {
            if (callbackMap.containsKey("started")) {
                this.serviceListener.onServiceStarted();
            }
            ArrayList<AdState> adStates = getAdStateListeners();
            for (int i = 0; i < adStates.size(); i++) {
                Loggy.service("setListeners for adReady or adFailed");
                // Failed is checked before loaded, so a state reporting both is delivered as a
                // failure.
                if (adStates.get(i).isFailed()) {
                    this.serviceListener.onAdDidFail(adStates.get(i));
                } else if (adStates.get(i).isLoaded()) {
                    this.serviceListener.onAdDidLoad(adStates.get(i));
                }
            }
            ArrayList<AdState> closedControllers = getClosedControllers();
            Loggy.activity("AdClosedControllers size "+closedControllers.size() );
            for (int i = 0; i < closedControllers.size(); i++) {
                Loggy.service("setServiceListener:adController:" + closedControllers.get(i));
                this.serviceListener.onAdClosed(closedControllers.get(i), closedControllers.get(i).hasRewardedConfirmation(), closedControllers.get(i).getMbrixVars());
                if (OfflineMetrics.getInstance(context).canRunMetrics(false)) {
                    OfflineMetrics.getInstance(context).addDelayed();
                }
            }
            // Purging after the replay loop keeps closed ads from being reported again on the next
            // listener change.
            purgeClosedControllers();

            // backgroundSet suppresses the OnResume/OnPause tracker events, for listener changes
            // not tied to the app's lifecycle.
            if (!backgroundSet)
                appWillEnterForeground();
        } else {
            if (!backgroundSet)
                appWillEnterBackground();
        }
    }

    /**
     * Returns the AdState objects waiting for their listeners to be notified.
     *
     * @return AdState array list
     */
    public ArrayList<AdState> getAdStateListeners() {
        Loggy.service("getClosedControllers");
        ArrayList<AdState> adStates = new ArrayList<AdState>();
        // Locking on the map serialises this scan with removeAdStateForListener; only loaded or
        // failed states are returned.
        synchronized (adStateListenerMap) {
            for (AdState ad : adStateListenerMap.values()) {
                if (ad != null && (ad.isLoaded() || ad.isFailed())) {
                    adStates.add(ad);
                }
            }
            return adStates;
        }
    }

    /**
     * Returns the AdState objects that have been closed.
     *
     * @return AdState array list
     */
    public ArrayList<AdState> getClosedControllers() {
        ArrayList<AdState> adStates = new ArrayList<AdState>();
        synchronized (adStateByZone) {
            for (AdState ad : adStateByZone.values()) {
                if (ad != null && ad.isClosed()) {
                    adStates.add(ad);
                }
            }
            return adStates;
        }
    }

    /**
     * Removes closed and null AdState entries from the internal data store.
     */
    public void purgeClosedControllers() {
        Loggy.service("purgeClosedControllers");
        synchronized (adStateByZone) {
            // Keys are copied first so entries can be removed while iterating.
            ArrayList<String> zoneIds = new ArrayList<String>(adStateByZone.keySet());
            for (String zoneId : zoneIds) {
                AdState adState = adStateByZone.get(zoneId);
                if (adState == null) {
                    adStateByZone.remove(zoneId);
                } else if (adState.isClosed()) {
                    adStateByZone.remove(zoneId);
                }
            }
        }
    }

    /**
     * Save the Ad state to list
     */
    public void setAdState(AdState adState) {
        // States are not stored until the singleton exists, so a separately constructed instance
        // that runs before getInstance ignores them.
        if (instance == null) {
            return;
        }
        synchronized (adStateByZone) {
            adStateByZone.put(adState.getZone(), adState);
        }
    }

    /**
     * Removes the AdState for the given zone.
     */
    public void removeByZone(String zone) {
        Loggy.service("removeByZone " + zone);
        synchronized (adStateByZone) {
            adStateByZone.remove(zone);
        }
    }

    public void removeAdStateForListener(AdState adState) {
        synchronized (adStateListenerMap) {
            if (adStateListenerMap.containsKey(adState.getZone())) {
                adStateListenerMap.remove(adState.getZone());
            }
        }
    }

    /**
     * Returns the AdState stored for the given zone, or null if there is none (as for a null zone).
     */
    public AdState getByZone(String zone) {
        synchronized (adStateByZone) {
            return zone == null ? null : adStateByZone.get(zone);
        }
    }

    /**
     * Cleans out all data.
     */
    public void removeAll() {
        Loggy.service("removeAll");
        // Every state is told to clean up and destroy before the map is cleared, so none is
        // dropped without notification.
        synchronized (adStateByZone) {
            for (AdState ad : adStateByZone.values()) {
                ad.notifyWillCleanup();
                ad.notifyDestroy();
            }
            adStateByZone.clear();
        }
    }

    public void removeStarted() {
        callbackMap.remove("started");
    }

    public void appWillEnterForeground() {
        TrackerManager.getInstance().postEvent("OnResume", "", null);
    }

    public void appWillEnterBackground() {
        TrackerManager.getInstance().postEvent("OnPause", "", null);
    }

    /**
     * Loads a new ad if none exists for the zone or the existing one is closed,
     * failed or older than 30 minutes; otherwise re-notifies a loaded ad.
     */
    public void initAdController(final Context activity, AdLoadRequestEvent event) {
        Loggy.service("adLoadReqeust()");
        AdState adController = getAdController(event.getZone());
        if (adController != null) {
            // Age of the cached ad in milliseconds; 1800000 ms is 30 minutes, so an ad created
            // 1800001 ms ago is discarded and reloaded.
            long adAgeMillis = System.currentTimeMillis() - adController.getTimeCreated();
            // Closed, failed and stale states are dropped before reloading so the new load does
            // not find the old entry for the zone.
            if (adController.isClosed() || adController.isFailed() || adAgeMillis > 1800000L) {
                // ad is no longer usable.
                removeByZone(event.getZone());
                loadAd(activity, event.getZone());
            } else if (adController.isLoaded()) {
                adController.notifyReady();
                Notifier.getInstance().notifyLoaded(adController);
            }
        } else {
            // in this case, we need to make a new ad requests.
            loadAd(activity, event.getZone());
        }
    }

    /**
     * Returns the AdState saved in the PelmeVex instance for the given zone.
     */
    public AdState getAdController(String zoneID) {
        return getByZone(zoneID);

    }
}
