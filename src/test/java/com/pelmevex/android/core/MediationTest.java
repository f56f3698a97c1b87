/*
 * Runs with the "mediation" manifest, where loading zone-html first posts to a mediation endpoint.
 * A filled VAST answer whose media file can be fetched becomes a "mediation" ad with a video page
 * and a cached media file. Each other answer in the table falls back to the regular "pelmevex" ad,
 * and the tracking events record which way each answer went.
 */
package com.pelmevex.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmevex.android.SdkTestBase;
import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.manifest.MediationSource;
import com.pelmevex.android.manifest.VastAdSource;
import com.pelmevex.android.storagemanager.StorageManagerImpl;
import com.pelmevex.android.workflow.AdState;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationTest extends SdkTestBase {

    /**
     * The server log entry starts with this prefix and is followed by the JSON request body.
     */
    private static final String MEDIATION = "POST 127.0.0.1/mediation/vast.json ";

    @Test
    public void mediatedVastAdIsReadyWithItsMediaFileCached() throws Exception {
        initialize("mediation");
        // Deleting the media file first shows that loading the ad cached it.
        File media = new File(StorageManagerImpl.getInstance(activity).getAssetBasePath(), ".media.video.mp4");
        media.delete();

        AdState ad = load();

        assertEquals("mediation", ad.getType());
        assertTrue(ad.getAdSource() instanceof VastAdSource);
        assertEquals("http://127.0.0.1/media/video.mp4", ad.getDfpJSON().getString("mediaFile"));
        assertTrue(ad.getHtml().contains("<video"));
        assertTrue(media.exists());
        // The body after the prefix must carry the zone, the manifest's property macro, the
        // location as "lat,long", the vast2 format and a non-empty timestamp.
        JSONObject args = new JSONObject(request(MEDIATION).substring(MEDIATION.length()));
        assertEquals("zone-html", args.getString("zone"));
        assertEquals("example", args.getString("property"));
        assertEquals("52.52,13.405", args.getString("location"));
        assertEquals("vast2", args.getString("format"));
        assertFalse(args.getString("timestamp").isEmpty());
        assertTrue(server.await("mbrixAction=OnMediationRequested&", 5000));
        assertTrue(server.await("mbrixAction=OnMediationReturned&mbrixValue=filled&", 5000));
    }

    @Test
    public void noPayloadErrorFailedVastOrExceptionFallsBackToTheRegularAd() throws Exception {
        initialize("mediation");
        // The escaped quotes come out as \" in the string, so they survive inside the JSON Payload
        // value and become plain quotes in the VAST text.
        String missingMedia = "<VAST><Ad><InLine><Creatives><Creative><Linear><MediaFiles><MediaFile type=\\\"video/mp4\\\">"
                + "http://127.0.0.1/media/missing.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        // Each row holds the HTTP status, the body and the tracking event expected. For example,
        // "no fill" is reported as OnMediationFailed with the value URL-encoded as no%20fill; an
        // empty VAST or a missing media file still counts as returned but falls back; a non-JSON
        // body only gets as far as OnMediationRequested.
        String[][] answers = {
                { "200", "{\"Status\": \"no fill\"}", "OnMediationFailed&mbrixValue=no%20fill&" },
                { "500", "{\"Status\": \"error\", \"Payload\": \"<VAST/>\"}", "OnMediationFailed&mbrixValue=error&" },
                { "200", "{\"Status\": \"filled\", \"Payload\": \"<VAST/>\"}", "OnMediationReturned&mbrixValue=filled&" },
                { "200", "{\"Status\": \"filled\", \"Payload\": \"" + missingMedia + "\"}", "OnMediationReturned&" },
                { "200", "not json", "OnMediationRequested&" } };
        for (String[] answer : answers) {
            // Clearing the ads and the log makes each row load anew and await only its own events.
            PelmeVex.getInstance().removeAll();
            server.reset();
            server.answer("/mediation/vast.json", Integer.parseInt(answer[0]), answer[1]);

            // The body is the assertion message, so a failure names the row it came from.
            assertEquals(answer[1], "pelmevex", load().getType());
            assertTrue(answer[1], server.await("mbrixAction=" + answer[2], 5000));
        }
    }

    @Test
    public void aSourceWithoutRequestArgsCallsItsUriAlone() throws Exception {
        MediationSource source = new MediationSource();
        // With only ad_call_uri and call_method given, the URL must be the uri unchanged, with no
        // query added.
        source.read(new JSONObject("{\"ad_call_uri\": \"http://127.0.0.1/mediation/vast.json\", \"call_method\": \"GET\"}"));

        assertEquals("http://127.0.0.1/mediation/vast.json", source.getURL());
    }

    private AdState load() throws InterruptedException {
        PelmevexAPI.getInstance().load(activity, "zone-html");
        events.await("onAdReady(zone-html)");
        return PelmeVex.getInstance().getAdController("zone-html");
    }

    private String request(String start) {
        // Holds the list's lock while scanning and returns the first request starting with start,
        // or "" if none does.
        synchronized (server.requests) {
            for (String request : server.requests) {
                if (request.startsWith(start)) {
                    return request;
                }
            }
        }
        return "";
    }
}
