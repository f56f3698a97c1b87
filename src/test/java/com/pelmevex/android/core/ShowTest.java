/*
 * Covers the show flow. Showing a loaded zone starts AdViewActivity with the zone and the
 * manifest's flags as extras, and the screen loads the ad's HTML, with its macros replaced, using
 * the ad's URL as the base. A JSON ad gets its payload only after its page has finished. Showing a
 * zone that was never loaded reports it unavailable and starts nothing.
 */
package com.pelmevex.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.pelmevex.android.api.PelmevexAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ShowTest extends AdScreenTestBase {

    @Test
    public void showOpensTheScreenWithTheManifestsFlagsAndLoadsThePageAtItsUrl() throws Exception {
        // The %PROPERTY% macro in the answer must reach the page as "example".
        server.answer("/ads/html.html", 200, "<!-- type=\"pelmevex\" --><script>var ad = { \"crid\": \"101\", \"adid\": \"7\" };</script>"
                + "<p>from %PROPERTY%</p>");
        load("zone-html");

        PelmevexAPI.getInstance().show(activity, "zone-html");

        events.await("onAdShown(zone-html)");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdViewActivity.class.getName(), intent.getComponent().getClassName());
        Bundle extras = intent.getExtras();
        assertEquals("zone-html", extras.getString("adunit"));
        // All four manifest flags must arrive as true extras.
        assertTrue(extras.getBoolean("offlineMetric") && extras.getBoolean("nativeVideo") && extras.getBoolean("moat")
                && extras.getBoolean("ias"));
        open(intent);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals("http://127.0.0.1/ads/html.html", page.baseUrl);
        assertEquals("text/html", page.mimeType);
        assertTrue(page.data.contains("<p>from example</p>"));
    }

    @Test
    public void aJsonAdGetsItsPayloadOnceThePageHasLoaded() throws Exception {
        show("zone-json");

        // The payload is sent only once the page has finished, which is triggered here by hand.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "http://127.0.0.1/ads/json.json");

        // The payload wraps the ad JSON with an sdkType and carries the creative and line item ids
        // under adsvr names.
        assertEquals("receivePayload({\"sdkType\":\"pelmevex\",\"payload\":{\"adsvrCreativeID\":\"101\","
                + "\"adsvrLineItemID\":\"7\",\"headline\":\"Example\"}})", awaitScript("receivePayload("));
    }

    @Test
    public void noAdIsShownForAZoneNotLoaded() throws Exception {
        PelmevexAPI.getInstance().show(activity, "zone-html");

        events.await("onAdUnavailable(zone-html)");
        // Nothing is started for a zone that was not loaded.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // a screen started for it all the same closes
        assertTrue(open(new Intent(activity, AdViewActivity.class).putExtra("adunit", "zone-html")).isFinishing());
    }
}
