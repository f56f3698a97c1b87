/*
 * Checks that VastWorkflow, given a VAST ad source with no payload, fetches the VAST document from
 * the source's ad_call_uri and fills the ad's DFP JSON with the media file and title read from it.
 * The manifest comes from the shared fixture, and the workflow runs on an AdState built from a
 * load request for zone-vast.
 */
package com.pelmevex.android.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelmevex.android.SdkTestBase;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.manifest.VastAdSource;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VastWorkflowTest extends SdkTestBase {

    @Test
    public void withoutPayloadTheVastIsFetchedFromTheSourcesAdCallUri() throws Exception {
        Manifest manifest = new Manifest();
        manifest.read(new JSONObject(new String(Files.readAllBytes(
                Paths.get(System.getProperty("adserver.data"), "manifest.json")), "UTF-8")));
        VastAdSource source = new VastAdSource();
        // The source gives only source_type, template_id and ad_call_uri and has no payload, so
        // the workflow has to request the URI.
        source.read(new JSONObject("{\"source_type\": \"vast\", \"template_id\": 1,"
                + " \"ad_call_uri\": \"http://127.0.0.1/vast/inline.xml\"}"));
        AdState ad = new AdState(VastWorkflow.TYPE, new AdLoadRequestEvent("zone-vast"));
        ad.setAdSource(source);

        new VastWorkflow().process(ad, manifest);

        // The ready event comes after the fetch, so the request is already recorded and can be
        // checked with a zero timeout.
        events.await("onAdReady(zone-vast)");
        assertTrue(server.await("GET 127.0.0.1/vast/inline.xml", 0));
        // Both values come from the inline.xml fixture served at the ad call URI.
        assertEquals("http://127.0.0.1/media/video.mp4", ad.getDfpJSON().getString("mediaFile"));
        assertEquals("Example video", ad.getDfpJSON().getString("adTitle"));
    }
}
