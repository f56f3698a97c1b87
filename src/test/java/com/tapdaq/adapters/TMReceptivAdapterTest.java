/*
 * Exercises TMReceptivAdapter, which serves ads through the Pelmevex SDK and the test ad server.
 * It checks credentials, reaching READY after a timeout, loading, showing and closing video and
 * rewarded video, and the pause metric. Each test gets an adapter initialised with APP_ID and
 * BASE_URL that has reached READY. Afterwards the default uncaught exception handler is restored
 * and the SDK is initialised again. Outcomes are read from the strings recorded by Tapdaq's ad
 * event handler, and close() drives the AdViewActivity that the adapter started.
 */
package com.tapdaq.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.pelmevex.android.SdkTestBase;
import com.pelmevex.android.adviewfuncs.DelegateFuncs;
import com.pelmevex.android.core.AdViewActivity;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.adnetworks.TDAdRequest;
import com.tapdaq.sdk.common.TDAdapterStatus;
import com.tapdaq.sdk.model.config.TDNetwork;
import com.tapdaq.sdk.model.config.TDNetworkCredentials;
import com.tapdaq.sdk.model.waterfall.TDWaterfallItem;

import adserver.AdServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The adapter over the ad SDK and its ad server stand-in; afterwards the SDK's tests get it back. */
@RunWith(RobolectricTestRunner.class)
public class TMReceptivAdapterTest extends SdkTestBase
{
    /**
     * The adapter's base URL points at the manifest path of the test server.
     */
    private static final String BASE_URL = AdServer.BASE_URL + "/manifest";
    private final List<String> tapdaq = Tapdaq.getInstance().getAdEventHandler().events;
    /**
     * Captured when the test instance is built, before any AdViewActivity replaces it.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private TMReceptivAdapter adapter;

    @Before
    public void initialiseAdapter() throws Exception
    {
        adapter = new TMReceptivAdapter();
        adapter.initialise(activity, network(APP_ID, BASE_URL));
        awaitReady(adapter);
        // Cleared once ready, so each list comparison holds only the events of its own test.
        tapdaq.clear();
    }

    @After
    public void handBackTheSdk() throws Exception
    {
        // AdViewActivity makes any uncaught exception end the process
        Thread.setDefaultUncaughtExceptionHandler(handler);
        initialize();
    }

    @Test
    public void initialiseIsReadyOnStartEvenAfterATimeoutAndNeedsAppIdAndBaseUrl() throws Exception
    {
        assertTrue(adapter.hasCredentials(activity));
        assertTrue(adapter.hasRequiredActivities(activity));
        // Either a null app id or a null base URL leaves the adapter without credentials.
        adapter.initialise(activity, network(APP_ID, null));
        assertFalse(adapter.hasCredentials(activity));
        adapter.initialise(activity, network(null, BASE_URL));
        assertFalse(adapter.hasCredentials(activity));

        TMReceptivAdapter late = new TMReceptivAdapter();
        late.initialise(activity, network(APP_ID, BASE_URL));
        // The status is forced to TIMEOUT, yet the adapter still reaches READY.
        late.setState(activity, TDAdapterStatus.TIMEOUT);
        awaitReady(late);
    }

    @Test
    public void videoAndRewardedVideoLoadShowAndClose() throws Exception
    {
        // Zone names serve as the ad unit ids; type 2 is video and type 3 is rewarded video.
        TDAdRequest video = new TDAdRequest(2, "zone-html", new TDWaterfallItem(), null);
        TDAdRequest rewarded = new TDAdRequest(3, "zone-json", new TDWaterfallItem(), null);
        assertFalse(adapter.isAdReady(activity, video));
        adapter.loadVideo(activity, video);
        await("OnDidLoad Receptiv video");
        assertTrue(adapter.isAdReady(activity, video));
        adapter.showVideo(activity, video);
        close(false);
        assertFalse(adapter.isAdReady(activity, video));

        adapter.loadRewardedVideo(activity, rewarded);
        await("OnDidLoad Receptiv rewarded_video");
        assertTrue(adapter.isAdReady(activity, rewarded));
        adapter.showRewardedVideo(activity, rewarded);
        close(true);
        assertFalse(adapter.isAdReady(activity, rewarded));
        // A plain video close reports no reward verification, while the rewarded one reports true
        // before its close.
        assertEquals(Arrays.asList("OnDidLoad Receptiv video", "OnDidDisplay Receptiv video", "OnDidClose Receptiv video",
                "OnDidLoad Receptiv rewarded_video", "OnDidDisplay Receptiv rewarded_video",
                "OnRewardVerified Receptiv rewarded_video true", "OnDidClose Receptiv rewarded_video"), tapdaq);
    }

    @Test
    public void missingAdUnitUnavailableZoneAndUnrewardedCloseAndPause() throws Exception
    {
        // A null ad unit fails at once with 1001; an unknown zone fails with 19000 once the server
        // has answered.
        adapter.loadVideo(activity, new TDAdRequest(2, null, new TDWaterfallItem(), null));
        adapter.loadVideo(activity, new TDAdRequest(2, "no-such-zone", new TDWaterfallItem(), null));
        await("OnDidFailToLoad Receptiv video 19000 Failed to load ad");
        TDAdRequest rewarded = new TDAdRequest(3, "zone-html", new TDWaterfallItem(), null);
        adapter.loadRewardedVideo(activity, rewarded);
        await("OnDidLoad Receptiv rewarded_video");
        adapter.showRewardedVideo(activity, rewarded);
        // Closing a rewarded ad without a reward reports OnRewardVerified false.
        close(false);
        assertEquals(Arrays.asList("OnDidFailToLoad Receptiv video 1001 Ad config ID missing",
                "OnDidFailToLoad Receptiv video 19000 Failed to load ad", "OnDidLoad Receptiv rewarded_video",
                "OnDidDisplay Receptiv rewarded_video", "OnRewardVerified Receptiv rewarded_video false",
                "OnDidClose Receptiv rewarded_video"), tapdaq);

        // Forgets the recorded requests, so the wait below matches only the pause metric.
        server.reset();
        adapter.onPause(activity);
        assertTrue(server.await("mbrixAction=OnPause&", 5000));
    }

    /**
     * The ad's page opens; the user (rewarded or not) closes it, and the app comes back; after a
     * reward the SDK reports it and the close from a thread of its own.
     */
    private void close(boolean reward) throws InterruptedException
    {
        // The Intent that the adapter started is taken from the shadow and built into a live
        // activity.
        AdViewActivity ad = Robolectric.buildActivity(AdViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        if (reward)
        {
            // The reward is confirmed before the page closes.
            new DelegateFuncs().rewardConfirmation();
        }
        WebView page = ad.getWebView();
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mbrix://close");
        assertTrue(ad.isFinishing());
        // start and join run onResume on another thread and let it finish before the looper is
        // drained; run() calls it on the test thread.
        Thread resume = new Thread(() -> adapter.onResume(activity));
        if (reward)
        {
            resume.start();
            resume.join();
        }
        else
        {
            resume.run();
        }
        // Drains the main looper so that callbacks posted by onResume add their events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(String event) throws InterruptedException
    {
        // Polls for up to 20 s, draining the main looper on each pass because load callbacks are
        // posted there.
        long end = System.currentTimeMillis() + 20000;
        while (!tapdaq.contains(event))
        {
            if (System.currentTimeMillis() > end)
            {
                fail("no " + event + " among " + tapdaq);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void awaitReady(TMReceptivAdapter adapter) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 20000;
        // Unlike await, this loop does not drain the main looper while it waits.
        while (adapter.getStatus() != TDAdapterStatus.READY)
        {
            if (System.currentTimeMillis() > end)
            {
                fail("not ready: " + adapter.getStatus());
            }
            Thread.sleep(20);
        }
    }

    private static TDNetwork network(String appId, String baseUrl)
    {
        Map<String, String> strings = new HashMap<String, String>();
        // Null values are stored as given; this is how the missing-credential cases are built.
        strings.put("app_id", appId);
        strings.put("base_url", baseUrl);
        return new TDNetwork("Receptiv", new TDNetworkCredentials(strings, Collections.<String>emptyList()));
    }
}
