/*
 * Tests the doubleclick ad provider. The first test starts the SDK as app "doubleclick" and loads
 * a zone. It then checks the request URL built from the zone, the targeting features and the URI
 * properties, the %DFP_ARGS% macro, and the VAST ad that results. The second test builds the URL
 * straight from an ad source read from JSON.
 */
package com.pelmevex.android.adsourceproviders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmevex.android.SdkTestBase;
import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.core.PelmeVex;
import com.pelmevex.android.manifest.DfpAdSource;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.workflow.AdState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubleClickTest extends SdkTestBase {

    @Test
    public void adIsFetchedFromTheAdServerUrlWithItsMacrosAndLoaded() throws Exception {
        initialize("doubleclick");
        App.getInstance().getAdditionalTargetingFeatures().put("feat", "video skip");
        // The finally block removes the feature even if the load fails, so it cannot leak into
        // later tests that share the App singleton.
        try {
            PelmevexAPI.getInstance().load(activity, "zone video");
            events.await("onAdReady(zone video)");
        } finally {
            App.getInstance().getAdditionalTargetingFeatures().remove("feat");
        }

        // In iu and feat, spaces are encoded once. The t value is itself an encoded query whose
        // zone was already encoded: "zone video" becomes zone%20video, and its % then becomes %25,
        // giving zone%2520video.
        assertTrue(server.await("GET 127.0.0.1/dfp/ad.xml?iu=/example/zone%20video&feat=video%20skip&sz=320x480"
                + "&t=pos%3Dtop%26zone%3Dzone%2520video", 0));
        String dfpArgs = (String) Macros.getInstance().macros.get("%DFP_ARGS%");
        // The macro holds the same arguments unencoded and separated by semicolons: it starts with
        // the size and ends with a semicolon.
        assertTrue(dfpArgs, dfpArgs.startsWith("320x480;") && dfpArgs.contains(";feat=video skip") && dfpArgs.endsWith(";"));
        AdState ad = PelmeVex.getInstance().getAdController("zone video");
        assertEquals("vast", ad.getType());
        assertEquals("102", ad.getCreativeId());
        assertTrue(server.await("GET 127.0.0.1/vast/inline.xml", 0));
        assertEquals("http://127.0.0.1/media/video.mp4", ad.getDfpJSON().getString("mediaFile"));
        assertEquals(2, ad.getDfpJSON().getJSONArray("impressions").length());
    }

    @Test
    public void withoutAnAdServerUrlTheUrlIsBaseUriCodeZoneAndUriProperties() throws Exception {
        DfpAdSource source = new DfpAdSource();
        source.read(new JSONObject("{\"source_type\": \"doubleclick\", \"base_uri\": \"http://127.0.0.1/dfp/\","
                + " \"uri_properties\": \"sz=320x480;\"}"));
        DoubleClickAdProvider provider = new DoubleClickAdProvider();
        provider.setAdSourceProperties(source);

        String url = provider.getUrl("example", "zone-video");

        String dfpArgs = (String) Macros.getInstance().macros.get("%DFP_ARGS%");
        // ord is any run of digits, so it is matched by pattern rather than by value.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1/dfp/example/zone-video;sz=320x480;.*sdk=1\\.8\\.3.*;ord=\\d+"));
        // The URL must be exactly the base URI, code and zone, then the macro's arguments, then
        // the ord= tail, so the URL and the macro cannot differ.
        assertEquals(url, "http://127.0.0.1/dfp/example/zone-video;" + dfpArgs + url.substring(url.indexOf("ord=")));
    }
}
