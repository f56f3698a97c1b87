/*
 * Exercises TMMintegralAdapter against MIntegralSDK, whose static flags fill, rewardUser and
 * userClicks decide whether loads fill, whether users are rewarded and whether shown ads are
 * clicked. Each test starts with GDPR consent given and the adapter initialised with app_id and
 * app_key. It then compares the exact strings recorded by Tapdaq's ad event handler. SDK callbacks
 * are posted to the main looper and run only when idle() drains it, so the tests check state both
 * before and after.
 */
package com.tapdaq.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.mtgbid.out.BidManager;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.adnetworks.TDAdRequest;
import com.tapdaq.sdk.common.TDAdapterStatus;
import com.tapdaq.sdk.model.config.TDNetwork;
import com.tapdaq.sdk.model.config.TDNetworkCredentials;
import com.tapdaq.sdk.model.waterfall.TDWaterfallBiddingItem;
import com.tapdaq.sdk.model.waterfall.TDWaterfallItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TMMintegralAdapterTest
{
    /**
     * The Tapdaq singleton's list persists across tests; each test clears it after the first idle,
     * so initialisation events are not counted.
     */
    private final List<String> events = Tapdaq.getInstance().getAdEventHandler().events;
    private final TapdaqConfig config = Tapdaq.getInstance().config();
    private Activity activity;
    private TMMintegralAdapter adapter;

    @Before
    public void start()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Under GDPR with consent given, initialisation passes 1 for authority_all_info.
        config.setUserSubjectToGDPR(STATUS.TRUE);
        config.setConsentGiven(true);
        // The static flags are reset for every test because tests change them.
        MIntegralSDK.fill = true;
        MIntegralSDK.rewardUser = true;
        MIntegralSDK.userClicks = false;
        adapter = new TMMintegralAdapter();
        Map<String, String> strings = new HashMap<String, String>();
        strings.put("app_id", "mtg-app");
        strings.put("app_key", "mtg-key");
        adapter.initialise(activity, new TDNetwork("Mintegral", new TDNetworkCredentials(strings, Collections.<String>emptyList())));
    }

    private void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initialiseSendsConsentByGdprAndWaitsForTheSdk()
    {
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // The status is READY at once, but isInitialised only turns true after the looper runs the
        // SDK's callback.
        assertEquals(TDAdapterStatus.READY, adapter.getStatus());
        assertFalse(adapter.isInitialised(activity));
        idle();
        assertTrue(adapter.isInitialised(activity));
        assertEquals(1, (int) sdk.getUserPrivateInfoType("authority_all_info"));

        // Trace: setConsent(false) gives 0, not being subject to GDPR gives 1, and UNKNOWN gives 0
        // again.
        adapter.setConsent(activity, false);
        assertEquals(0, (int) sdk.getUserPrivateInfoType("authority_all_info"));
        config.setUserSubjectToGDPR(STATUS.FALSE);
        adapter.setUserSubjectToGDPR(activity, STATUS.FALSE);
        assertEquals(1, (int) sdk.getUserPrivateInfoType("authority_all_info"));
        config.setUserSubjectToGDPR(STATUS.UNKNOWN);
        adapter.setUserSubjectToGDPR(activity, STATUS.UNKNOWN);
        assertEquals(0, (int) sdk.getUserPrivateInfoType("authority_all_info"));

        // The adapter's first bid token is the buyer uid that BidManager returns.
        assertEquals(BidManager.getBuyerUid(activity), adapter.getBidTokens(activity).get(0).getToken());
    }

    @Test
    public void videoLoadsAreJoinedAnsweredAtOnceWhenReadyAndShown()
    {
        idle();
        events.clear();
        // Set so the video shown below also records a click.
        MIntegralSDK.userClicks = true;
        TDAdRequest request = new TDAdRequest(2, "mtg-video", new TDWaterfallItem(), null);
        // Showing before any load fails with 210 Unable to show unknown ad type.
        adapter.showVideo(activity, request);
        adapter.loadVideo(activity, request);
        // The second load joins the pending one: only the failed show is reported until idle,
        // after which each load gets its own OnDidLoad.
        adapter.loadVideo(activity, request);
        assertEquals(1, events.size());
        idle();
        // With an ad already ready, a load is answered at once without idle, bringing the count to
        // 4.
        adapter.loadVideo(activity, request);
        assertEquals(4, events.size());
        adapter.showVideo(activity, request);
        idle();
        assertFalse(adapter.isAdReady(activity, request));
        // The order of a shown ad is display, click, complete, then close.
        assertEquals(Arrays.asList("OnDidFailToDisplay Mintegral video 210 Unable to show unknown ad type",
                "OnDidLoad Mintegral video", "OnDidLoad Mintegral video", "OnDidLoad Mintegral video",
                "OnDidDisplay Mintegral video", "OnDidClick Mintegral video", "OnVideoComplete Mintegral video",
                "OnDidClose Mintegral video"), events);
    }

    @Test
    public void bidLoadsNeedAStringTokenAndRewardedOnesVerifyTheRewardOnClose()
    {
        idle();
        events.clear();
        // The bidding items keep this map, so later puts change what the next load sees.
        Map<String, Object> auction = new HashMap<String, Object>();
        // With no id in the auction, a load fails with 24100 Missing Auction Token; this holds for
        // plain video too.
        adapter.loadVideo(activity, new TDAdRequest(2, "mtg-video", new TDWaterfallBiddingItem(auction), null));
        TDAdRequest request = new TDAdRequest(3, "mtg-rewarded", new TDWaterfallBiddingItem(auction), null);
        adapter.loadRewardedVideo(activity, request);
        // An integer id is also refused: the token must be a String.
        auction.put("id", 42);
        adapter.loadRewardedVideo(activity, request);
        auction.put("id", "auction-token");
        // With a string token but no fill, both pending loads fail with no fill after idle, one
        // event for each.
        MIntegralSDK.fill = false;
        adapter.loadRewardedVideo(activity, request);
        adapter.loadRewardedVideo(activity, request);
        idle();
        MIntegralSDK.fill = true;
        adapter.loadRewardedVideo(activity, request);
        idle();
        // After a filled load, the rewarded ad is ready.
        assertTrue(adapter.isAdReady(activity, request));
        adapter.showRewardedVideo(activity, request);
        idle();
        // The ad was consumed by the first show and its close, so a second show fails with 210.
        adapter.showRewardedVideo(activity, request);
        // A rewarded close reports completion and then OnRewardVerified true before OnDidClose.
        assertEquals(Arrays.asList("OnDidFailToLoad Mintegral video 24100 Missing Auction Token",
                "OnDidFailToLoad Mintegral rewarded_video 24100 Missing Auction Token",
                "OnDidFailToLoad Mintegral rewarded_video 24100 Missing Auction Token",
                "OnDidFailToLoad Mintegral rewarded_video 0 no fill", "OnDidFailToLoad Mintegral rewarded_video 0 no fill",
                "OnDidLoad Mintegral rewarded_video", "OnDidDisplay Mintegral rewarded_video",
                "OnVideoComplete Mintegral rewarded_video", "OnRewardVerified Mintegral rewarded_video true",
                "OnDidClose Mintegral rewarded_video",
                "OnDidFailToDisplay Mintegral rewarded_video 210 Unable to show unknown ad type"), events);
    }
}
