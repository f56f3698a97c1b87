/*
 * Loads zones from the local server and checks the resulting AdState: fields read from the HTML
 * markers, assets downloaded into the cache and linked as file URLs, JSON ads filled from a
 * template, route zones followed, and the reuse of a ready ad. The private load helper waits for
 * onAdReady and then fetches the zone's controller.
 */
package com.pelmevex.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmevex.android.SdkTestBase;
import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.storagemanager.StorageManagerImpl;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.DownloadItem;
import com.pelmevex.android.workflow.DownloadSet;

import adserver.AdServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadTest extends SdkTestBase {

    @Test
    public void htmlAdIsReadWorkedAndItsAssetsCached() throws Exception {
        File style = new File(StorageManagerImpl.getInstance(activity).getAssetBasePath(), ".assets.style.css");
        // Deleting the cached asset first makes the download have to happen during this test.
        style.delete();

        AdState ad = load("zone-html");

        assertTrue(server.await("GET 127.0.0.1/ads/html.html", 0));
        assertTrue(server.await("GET 127.0.0.1/assets/style.css", 0));
        assertEquals("pelmevex", ad.getType());
        assertEquals("101", ad.getCreativeId());
        assertEquals("7", ad.getLineItemId());
        assertEquals("Example brand", ad.getBrandName());
        assertTrue(style.exists());
        assertTrue(ad.getReplacedHtml().contains("href=\"file://" + style.getPath() + "\""));
    }

    @Test
    public void idsEndAtTheirClosingQuoteWhenOtherFieldsFollowOnTheLine() throws Exception {
        // Both ids share one line with other fields after them, so each value must stop at its own
        // closing quote; the crid must not run on to the end of the line.
        server.answer("/ads/html.html", 200, "<!-- type=\"pelmevex\" --><script>var ad = { \"crid\": \"101\", \"adid\": \"7\" };</script>");

        AdState ad = load("zone-html");

        assertEquals("101", ad.getCreativeId());
        assertEquals("7", ad.getLineItemId());
    }

    @Test
    public void aSetLargerThanTheDownloadQueueIsFetchedWhole() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] fetched = new boolean[1];
        // onDone records the set's outcome and releases the latch that the test thread waits on
        // for up to 20 s.
        DownloadSet set = new DownloadSet() {
            protected void onDone(boolean success) {
                fetched[0] = success;
                done.countDown();
            }
        };
        // 300 items, each the same asset saved to its own file, all deleted first, so every one
        // must really be fetched for the set to succeed.
        for (int i = 0; i < 300; i++) {
            File file = new File(StorageManagerImpl.getInstance(activity).getAssetBasePath(), ".many." + i);
            file.delete();
            set.add(new DownloadItem(AdServer.BASE_URL + "/assets/style.css", file.getPath(), 0));
        }

        StorageManagerImpl.getInstance(activity).fetch(set);

        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(fetched[0]);
    }

    @Test
    public void jsonAdTakesItsIdsFromThePayloadAndItsPageFromTheTemplate() throws Exception {
        AdState ad = load("zone-json");

        assertEquals("101", ad.getCreativeId());
        assertEquals("7", ad.getLineItemId());
        assertEquals("Example", ad.getDfpJSON().getJSONObject("payload").getString("headline"));
        // A JSON ad's page comes from a template that defines receivePayload, not from the
        // server's answer.
        assertTrue(ad.getHtml().contains("function receivePayload(ad)"));
    }

    @Test
    public void urlRouteIsFollowed() throws Exception {
        AdState ad = load("zone-route");

        // A route zone first fetches route.json and then the HTML ad it points to.
        assertTrue(server.await("GET 127.0.0.1/ads/route.json", 0));
        assertTrue(server.await("GET 127.0.0.1/ads/html.html", 0));
        assertEquals("101", ad.getCreativeId());
    }

    @Test
    public void readyAdIsAnnouncedAgainAndClosedOneReloaded() throws Exception {
        AdState ad = load("zone-html");
        // Clearing the log lets the next load prove it made no /ads/ request.
        server.reset();

        // Loading a zone that is already ready announces it again and returns the same AdState.
        assertEquals(ad, load("zone-html"));
        assertFalse(server.await("/ads/", 0));

        // Once the ad is closed, loading again fetches the HTML anew and yields a different
        // AdState.
        ad.notifyClose();
        AdState reloaded = load("zone-html");
        assertTrue(server.await("GET 127.0.0.1/ads/html.html", 0));
        assertFalse(ad == reloaded);
    }

    private AdState load(String zone) throws InterruptedException {
        PelmevexAPI.getInstance().load(activity, zone);
        events.await("onAdReady(" + zone + ")");
        AdState ad = PelmeVex.getInstance().getAdController(zone);
        // The helper fails the test unless the controller reports that it is loaded.
        assertTrue(ad.isLoaded());
        return ad;
    }
}
