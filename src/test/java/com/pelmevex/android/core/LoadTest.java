package com.pelmevex.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelmevex.android.SdkTestBase;
import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.storagemanager.StorageManagerImpl;
import com.pelmevex.android.workflow.AdState;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadTest extends SdkTestBase {

    @Test
    public void htmlAdIsReadWorkedAndItsAssetsCached() throws Exception {
        File style = new File(StorageManagerImpl.getInstance(activity).getAssetBasePath(), ".assets.style.css");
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
    public void jsonAdTakesItsIdsFromThePayloadAndItsPageFromTheTemplate() throws Exception {
        AdState ad = load("zone-json");

        assertEquals("101", ad.getCreativeId());
        assertEquals("7", ad.getLineItemId());
        assertEquals("Example", ad.getDfpJSON().getJSONObject("payload").getString("headline"));
        assertTrue(ad.getHtml().contains("function receivePayload(ad)"));
    }

    @Test
    public void urlRouteIsFollowed() throws Exception {
        AdState ad = load("zone-route");

        assertTrue(server.await("GET 127.0.0.1/ads/route.json", 0));
        assertTrue(server.await("GET 127.0.0.1/ads/html.html", 0));
        assertEquals("101", ad.getCreativeId());
    }

    @Test
    public void readyAdIsAnnouncedAgainAndClosedOneReloaded() throws Exception {
        AdState ad = load("zone-html");
        server.reset();

        assertEquals(ad, load("zone-html"));
        assertFalse(server.await("/ads/", 0));

        ad.notifyClose();
        AdState reloaded = load("zone-html");
        assertTrue(server.await("GET 127.0.0.1/ads/html.html", 0));
        assertFalse(ad == reloaded);
    }

    private AdState load(String zone) throws InterruptedException {
        PelmevexAPI.getInstance().load(activity, zone);
        events.await("onAdReady(" + zone + ")");
        AdState ad = PelmeVex.getInstance().getAdController(zone);
        assertTrue(ad.isLoaded());
        return ad;
    }
}
