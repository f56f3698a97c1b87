/*
 * Drives the ZPlay adapter against CysaRel under Robolectric and checks the Tapdaq ad events it
 * reports. Setup initialises the adapter, idles the main looper and clears the shared event list.
 * Each test then loads and shows ads, idles again so CysaRel's posted callbacks run, and compares
 * the whole list, so an extra, missing or reordered event fails.
 */
package com.tapdaq.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.cysarel.CysaRel;
import com.cysarel.constants.BusinessConstants;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.adnetworks.TDAdRequest;
import com.tapdaq.sdk.common.TDAdapterStatus;
import com.tapdaq.sdk.model.config.TDNetwork;
import com.tapdaq.sdk.model.config.TDNetworkCredentials;
import com.tapdaq.sdk.model.waterfall.TDWaterfallItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TMZPlayAdapterTest
{
    /**
     * Tapdaq's handler is a single instance, so this list collects every event the adapter sends;
     * start clears it after setup.
     */
    private final List<String> events = Tapdaq.getInstance().getAdEventHandler().events;
    private Activity activity;
    private TMZPlayAdapter adapter;

    @Before
    public void start()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The three CysaRel switches are static and outlive a test, so each is set back to its
        // default before the adapter starts.
        CysaRel.fill = true;
        CysaRel.rewardUser = true;
        CysaRel.userClicks = false;
        adapter = new TMZPlayAdapter();
        adapter.initialise(activity, new TDNetwork("ZPlay",
                new TDNetworkCredentials(Collections.singletonMap("app_id", "zplay-app"), Collections.<String>emptyList())));
        // Runs anything initialise posted to the main looper, so its events are emitted before the
        // clear below and not inside a test.
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
    }

    private void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initialiseIsReadyWithTheSdkVersion()
    {
        assertEquals(TDAdapterStatus.READY, adapter.getStatus());
        assertTrue(adapter.hasCredentials(activity));
        assertEquals(BusinessConstants.VERSION, adapter.getSdkVersion());
    }

    @Test
    public void videoLoadsAndShowsOnceWithAutoLoadOff()
    {
        CysaRel.userClicks = true;
        // A request with no placement id gives the first expected event, 1000 Failed to load ad;
        // the show before any load then gives 1020 No Ad loaded.
        adapter.loadVideo(activity, new TDAdRequest(2, null, new TDWaterfallItem(), null));
        TDAdRequest request = new TDAdRequest(2, "zplay-video", new TDWaterfallItem(), null);
        adapter.showVideo(activity, request);
        adapter.loadVideo(activity, request);
        idle();
        assertTrue(adapter.isAdReady(activity, request));
        // Both shows queue on the main looper. The first removes the ready key and plays the full
        // sequence, including the click since userClicks is set. The second finds no ad, so
        // CysaRel's 404 comes through; with fill on, that means nothing was loaded again after the
        // close.
        adapter.showVideo(activity, request);
        adapter.showVideo(activity, request);
        idle();
        assertFalse(adapter.isAdReady(activity, request));
        assertEquals(Arrays.asList("OnDidFailToLoad ZPlay video 1000 Failed to load ad",
                "OnDidFailToDisplay ZPlay video 1020 No Ad loaded", "OnDidLoad ZPlay video",
                "OnDidDisplay ZPlay video", "OnVideoComplete ZPlay video", "OnRewardVerified ZPlay video true",
                "OnDidClick ZPlay video", "OnDidClose ZPlay video",
                "OnDidFailToDisplay ZPlay video 404 no ad loaded for zplay-video"), events);
    }

    @Test
    public void rewardedVideoClosedWithoutIncentiveIsNotVerified()
    {
        // With rewardUser off, CysaRel skips onVideoFinished and cysaRelIncentive, so no
        // OnVideoComplete is expected and the reward is reported false before the close.
        CysaRel.rewardUser = false;
        TDAdRequest request = new TDAdRequest(3, "zplay-rewarded", new TDWaterfallItem(), null);
        adapter.loadRewardedVideo(activity, request);
        idle();
        adapter.showRewardedVideo(activity, request);
        idle();
        // With fill off, CysaRel's 204 no fill failure is passed through as OnDidFailToLoad.
        CysaRel.fill = false;
        adapter.loadRewardedVideo(activity, request);
        idle();
        assertEquals(Arrays.asList("OnDidLoad ZPlay rewarded_video", "OnDidDisplay ZPlay rewarded_video",
                "OnRewardVerified ZPlay rewarded_video false", "OnDidClose ZPlay rewarded_video",
                "OnDidFailToLoad ZPlay rewarded_video 204 no fill"), events);
    }
}
