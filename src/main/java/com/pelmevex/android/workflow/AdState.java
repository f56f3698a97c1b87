package com.pelmevex.android.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.core.PelmeVex;
import com.pelmevex.android.manifest.AdSource;
import com.pelmevex.android.manifest.Developer;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.scripting.ScriptManager;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.trackers.OfflineMetrics;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One ad for a zone, from its load to its close: the ad server's ids, its page (HTML or a JSON
 * payload for the template), the files cached for it, and whether it is loaded, failed, closed
 * and rewarded.
 */
public class AdState {

    public String adId;
    public String lineItemId;
    public String orderId;
    public String creativeId;
    /** The ad server URL the ad came from. */
    public String localUrl;
    public boolean clicked;

    private final String type;
    private final AdLoadRequestEvent requestEvent;
    /**
     * Taken when the state is constructed, not when the ad loads.
     */
    private final long timeCreated = System.currentTimeMillis();
    private String html;
    private JSONObject dfpJSON;
    private AdSource adSource;
    private String brandName;
    private HashMap<String, String> mbrixVars = new HashMap<String, String>();
    private Map<String, String> cachedFiles = new HashMap<String, String>();
    private volatile boolean loaded;
    private volatile boolean failed;
    private volatile boolean closed;
    private volatile boolean rewarded;

    public AdState(String type, AdLoadRequestEvent requestEvent) {
        this.type = type;
        this.requestEvent = requestEvent;
    }

    public String getType() {
        return type;
    }

    public AdLoadRequestEvent getRequestEvent() {
        return requestEvent;
    }

    public String getZone() {
        return requestEvent.getZone();
    }

    public String getCode() {
        return requestEvent.getCode();
    }

    public String getAdId() {
        return adId;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getLineItemId() {
        return lineItemId;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public JSONObject getDfpJSON() {
        return dfpJSON;
    }

    public void setDfpJSON(JSONObject dfpJSON) {
        this.dfpJSON = dfpJSON;
    }

    public AdSource getAdSource() {
        return adSource;
    }

    public void setAdSource(AdSource adSource) {
        this.adSource = adSource;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public HashMap<String, String> getMbrixVars() {
        return mbrixVars;
    }

    public void setMbrixVars(HashMap<String, String> mbrixVars) {
        this.mbrixVars = mbrixVars;
    }

    /**
     * @param cachedFiles each cached file by the URL it was fetched from
     */
    public void setCachedFiles(Map<String, String> cachedFiles) {
        this.cachedFiles = cachedFiles;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean hasRewardedConfirmation() {
        return rewarded;
    }

    /**
     * The page to show: the scripting object model first, each cached file's URL pointing at the
     * cache, and each macro replaced by its value.
     */
    public String getReplacedHtml() {
        // A null page is treated as empty, so the result is still the scripting prefix.
        String page = html == null ? "" : html;
        for (Map.Entry<String, String> file : cachedFiles.entrySet()) {
            page = page.replace(file.getKey(), "file://" + file.getValue());
        }
        // Files are replaced before macros, so a cached URL matches only as written in the page.
        // %ADSTATE% is skipped because it is not text.
        for (Map.Entry<String, Object> macro : Macros.getInstance().macros.entrySet()) {
            if (macro.getValue() instanceof String) {
                page = page.replace(macro.getKey(), (String) macro.getValue());
            }
        }
        // The scripting object model goes before the page, so it exists when the page's scripts
        // run.
        return ScriptManager.getInstance().emit(true) + page;
    }

    /**
     * Marks the ad loaded and keeps it as the zone's ad.
     */
    public void notifyReady() {
        loaded = true;
        // Cleared so that a state which failed earlier and then loads reads as ready.
        failed = false;
        // The flags are set before the state is handed over, so whoever reads it sees them.
        PelmeVex.getInstance().setAdState(this);
    }

    public void notifyFailed() {
        // loaded is left as it was. failed is set before the state is stored and the app is told.
        failed = true;
        PelmeVex.getInstance().setAdState(this);
        Notifier.getInstance().notifyFailed(this);
    }

    /**
     * The closed ad is reported when the app's listener is next set.
     */
    public void notifyClose() {
        // Only the flag is set. Nothing is sent or freed here.
        closed = true;
    }

    /**
     * Sends the reward metric, or keeps it for later while offline.
     */
    public void notifyRewardConfirmation(Context context) {
        rewarded = true;
        OfflineMetrics metrics = OfflineMetrics.getInstance(context);
        // The reward metric goes to the first tracker, or the default URL, with an empty value and
        // this ad's ids.
        String url = TrackerManager.getInstance().createURL(TrackerManager.getInstance().getURL(), "OnRewardConfirmation", "", this);
        // A send that fails while online is still kept, by postMetricEventViaWebView.
        if (metrics.isInternetAvailable()) {
            metrics.postMetricEventViaWebView(url);
        } else {
            metrics.addMetricURLToDB(url);
        }
    }

    public void notifyWillCleanup() {
        // Has no effect if a later load has already replaced %ADSTATE%.
        Macros.getInstance().removeState(this);
    }

    /**
     * Drops the page and files; the state can no longer be shown.
     */
    public void notifyDestroy() {
        loaded = false;
        html = null;
        dfpJSON = null;
        // A new map is assigned, so the map given to setCachedFiles is not cleared.
        cachedFiles = new HashMap<String, String>();
    }

    /**
     * Opens the ad screen for this zone with the manifest's settings.
     */
    public void show(Context context, boolean newTask, Manifest manifest) {
        Loggy.controller("show " + getZone());
        // The manifest must have a developer.
        Developer developer = manifest.getDeveloper();
        Intent intent = new Intent(context, AdViewActivity.class);
        intent.putExtra("adunit", getZone());
        intent.putExtra("offlineMetric", manifest.hasOfflineMetrics());
        intent.putExtra("nativeVideo", developer.isNativeVideo());
        intent.putExtra("moat", developer.getMoat());
        intent.putExtra("ias", developer.getIas());
        // Android requires NEW_TASK when starting an activity from a context that is not an
        // activity.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
