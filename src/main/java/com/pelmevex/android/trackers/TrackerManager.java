/*
 * Fills metric URL templates and sends them. configure adds each tracker object's "url" to a list.
 * postEvent builds one URL per template through createURL and queues each on a single background
 * thread that every instance shares, so sends go out one at a time in queue order. createURL
 * collects macro values from the shared Macros map, the ad state's ids and the app and device
 * properties, then replaces every %NAME% token. getInstance lazily makes a shared instance, which
 * setConfiguredInstance can replace.
 */
package com.pelmevex.android.trackers;

import com.pelmevex.android.network.AdServerService;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;
import com.pelmevex.android.workflow.AdState;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sends metric events to the tracker URLs the manifest lists ({"url": template}), filling each
 * template's %NAME% macros. Until a manifest lists trackers, tracking is off; getURL still names the
 * metrics server.
 */
public class TrackerManager {

    /**
     * Returned by getURL while no tracker is configured; createURL fills its macros like those of
     * any other template.
     */
    static final String DEFAULT_URL = "https://metrics.sdkhost.example/v2/metrics/?adsvrLineItemID=%LINE_ITEM_ID%"
            + "&adsvrAdvertiserID=%ADVERTISER_ID%&adsvrOrderID=%ORDID%&adsvrCreativeID=%CRID%&adsvrPropertyAdUnit=%PROPERTY%"
            + "&adsvrZoneAdUnit=%ZONE%&mbrixAppKey=%APPID%&mbrixDeviceID=%UDID%&mbrixVideoDuration=&mbrixHost="
            + "&mbrixSDKVersion=1.8.3&mbrixSDKBuild=001&mbrixOS=Android&mbrixPlatform=%PLATFORM%&mbrixAction=%ACTION%"
            + "&mbrixClientTimeStamp=%TIMESTAMP%&mbrixClientWidth=%WIDTH%&mbrixClientHeight=%HEIGHT%"
            + "&mbrixAppSession=%SESSION%&mbrixValue=%VALUE%";

    /**
     * Matches a run of uppercase letters and underscores between percent signs, such as
     * "%LINE_ITEM_ID%"; an escape such as "%20" already in a template is not matched and stays as
     * it is.
     */
    private static final Pattern MACRO = Pattern.compile("%[A-Z_]+%");
    private static TrackerManager configured;
    /**
     * One thread for all instances, so posted events are sent strictly one after another.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Kept in manifest order; a template listed twice sends each event twice.
     */
    private final List<String> urls = new ArrayList<String>();

    public static synchronized TrackerManager getInstance() {
        if (configured == null) {
            configured = newInstance();
        }
        return configured;
    }

    /**
     * The new instance is not shared until it is passed to setConfiguredInstance.
     */
    public static TrackerManager newInstance() {
        return new TrackerManager();
    }

    /**
     * Passing null makes the next getInstance create a fresh instance with no trackers.
     */
    public static synchronized void setConfiguredInstance(TrackerManager manager) {
        configured = manager;
    }

    /**
     * Appends without clearing, so a second call keeps the earlier trackers; an element without
     * "url" throws, keeping the ones added before it.
     */
    public void configure(JSONArray trackers) throws JSONException {
        for (int i = 0; i < trackers.length(); i++) {
            urls.add(trackers.getJSONObject(i).getString("url"));
        }
    }

    /**
     * The first tracker's URL template.
     */
    public String getURL() {
        return urls.isEmpty() ? DEFAULT_URL : urls.get(0);
    }

    /**
     * Sends the event to every tracker in the background; a failure is only logged.
     *
     * @param adState the ad the event is about, or null for the latest load's ids
     */
    public void postEvent(String action, String value, AdState adState) {
        for (String url : urls) {
            // The URL is built on the caller's thread, so the timestamp and macro values are those
            // at post time, not send time.
            final String eventUrl = createURL(url, action, value, adState);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdServerService.getAdFromAdServer(eventUrl);
                    } catch (Exception e) {
                        // A failed send is not retried or kept for offline sending.
                        Loggy.tracker("unable to post " + eventUrl, e);
                    }
                }
            });
        }
    }

    /**
     * Fills template's macros, URL-encoded except value, which callers give URL-ready; a macro
     * without a value becomes "".
     */
    public String createURL(String template, String action, String value, AdState adState) {
        // Later puts override earlier ones: Macros entries first, then the ad state's ids, then
        // the per-event values.
        Map<String, String> values = new HashMap<String, String>();
        for (Map.Entry<String, Object> macro : Macros.getInstance().macros.entrySet()) {
            // Entries that are not strings, such as the AdState stored under %ADSTATE%, are
            // skipped.
            if (macro.getValue() instanceof String) {
                values.put(macro.getKey(), (String) macro.getValue());
            }
        }
        // With a null ad state these ids come from the Macros map if it has them, else they become
        // "".
        if (adState != null) {
            values.put("%ZONE%", adState.getZone());
            values.put("%CRID%", adState.getCreativeId());
            values.put("%LINE_ITEM_ID%", adState.getLineItemId());
            values.put("%ORDID%", adState.getOrderId());
            values.put("%ADVERTISER_ID%", adState.getAdId());
        }
        values.put("%ACTION%", action);
        values.put("%TIMESTAMP%", Utils.getEpochTime());
        values.put("%SESSION%", App.getInstance().getSessionId());
        values.put("%APPID%", App.getInstance().getAppID());
        values.put("%UDID%", Device.getInstance().getDeviceId());
        values.put("%PLATFORM%", Device.getInstance().getDeviceType());
        values.put("%WIDTH%", String.valueOf(Device.getInstance().getScreenWidth()));
        values.put("%HEIGHT%", String.valueOf(Device.getInstance().getScreenHeight()));

        Matcher macro = MACRO.matcher(template);
        StringBuffer url = new StringBuffer();
        // Example: "a=%ACTION%&v=%VALUE%&z=%FOO%" with action "On Click" and value "x%3D1" gives
        // "a=On%20Click&v=x%3D1&z=", because %FOO% has no value.
        while (macro.find()) {
            String filled = "%VALUE%".equals(macro.group()) ? (value == null ? "" : value)
                    : encode(values.get(macro.group()));
            // quoteReplacement stops a "$" or "\" in the text from being read as a group
            // reference.
            macro.appendReplacement(url, Matcher.quoteReplacement(filled));
        }
        macro.appendTail(url);
        return url.toString();
    }

    private static String encode(String value) {
        try {
            // A literal "+" is already encoded as "%2B", so the replaceAll turns only encoded
            // spaces into "%20".
            return value == null ? "" : URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception e) {
            return "";
        }
    }
}
