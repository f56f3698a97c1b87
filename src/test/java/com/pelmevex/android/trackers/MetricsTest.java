package com.pelmevex.android.trackers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmevex.android.SdkTestBase;
import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.properties.App;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest extends SdkTestBase {

    /**
     * Every metrics request as the server records it: method, then host and path with no scheme;
     * each check appends the query it expects.
     */
    private static final String METRICS = "GET metrics.sdkhost.example/v2/metrics/?";

    @Test
    public void eventsReachTheMetricsServerWithTheMacrosOfTheirMoment() throws Exception {
        // The header lines of the ad body supply the ids; the expected query below maps crid 101
        // to adsvrCreativeID, adid 7 to adsvrLineItemID, euui 3 to adsvrOrderID and advertiserID 5
        // to adsvrAdvertiserID.
        server.answer("/ads/html.html", 200, "<!-- type=\"pelmevex\" -->\n\"crid\": \"101\"\n\"adid\": \"7\"\n"
                + "\"euui\": \"3\"\n\"advertiserID\": \"5\"\n<html></html>");
        // The session id travels as its own parameter after mbrixValue; OnAdRequested,
        // OnBackPressed and OnPause carry it, while the page-posted OnVideoStart does not.
        String session = "&mbrixAppSession=" + App.getInstance().getSessionId();

        PelmevexAPI.getInstance().load(activity, "zone-html");
        events.await("onAdReady(zone-html)");
        AdViewActivity adView = Robolectric.buildActivity(AdViewActivity.class,
                new Intent(activity, AdViewActivity.class).putExtra("adunit", "zone-html")).setup().get();
        WebView webView = adView.getWebView();
        WebViewClient page = shadowOf(webView).getWebViewClient();
        // Sent before the back press, which the test then expects to be reported with
        // mbrixValue=Closed.
        page.shouldOverrideUrlLoading(webView, "mbrix://allow-back");
        page.shouldOverrideUrlLoading(webView, "mbrix://metrics?mbrixAction=OnVideoStart&mbrixValue=1");
        adView.onBackPressed();
        PelmevexAPI.getInstance().onPause(activity);

        // The request metric fires before the ad's ids are known, so only property, zone and app
        // key appear, with an empty mbrixValue.
        assertTrue(server.await("adsvrPropertyAdUnit=example&adsvrZoneAdUnit=zone-html&mbrixAppKey=test-app"
                + "&mbrixAction=OnAdRequested&mbrixValue=" + session, 5000));
        assertTrue(server.await(METRICS + "mbrixAction=OnVideoStart&mbrixValue=1", 5000));
        String ids = "adsvrLineItemID=7&adsvrAdvertiserID=5&adsvrOrderID=3&adsvrCreativeID=101&adsvrPropertyAdUnit=example"
                + "&adsvrZoneAdUnit=zone-html&mbrixAppKey=test-app";
        // Once the ad is on screen, its four ids lead the query of every later SDK event.
        assertTrue(server.await(METRICS + ids + "&mbrixAction=OnBackPressed&mbrixValue=Closed" + session, 5000));
        assertTrue(server.await(METRICS + ids + "&mbrixAction=OnPause&mbrixValue=" + session, 5000));
    }

    @Test
    public void manifestWithoutTrackersLeavesTrackingOff() throws Exception {
        // The shared manifest fixture lives in the directory named by the adserver.data system
        // property.
        JSONObject manifest = new JSONObject(new String(Files.readAllBytes(
                Paths.get(System.getProperty("adserver.data"), "manifest.json")), "UTF-8"));
        manifest.remove("trackers");
        server.answer("/manifest/no-trackers", 200, manifest.toString());
        // Drops the tracker configuration kept from earlier setup, so that what initialize builds
        // from this manifest is what applies.
        TrackerManager.setConfiguredInstance(null);

        initialize("no-trackers");

        // A false result means no OnStarted request arrived within 1 s, which counts as tracking
        // off.
        assertFalse(server.await("mbrixAction=OnStarted", 1000));
    }
}
