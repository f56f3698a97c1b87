/*
 * Exercises TMMoPubAdapter against MoPub classes whose static flags fill, rewardUser and
 * userClicks decide outcomes. It covers readiness, consent, credentials, required activities,
 * banners, interstitials, videos and rewarded videos, through the strings recorded by Tapdaq's ad
 * event handler. A request maps placement keys, built from format, device and orientation such as
 * banner_id_phone_medium, to MoPub ad unit ids, and the request helper sets one such key. idle()
 * drains the main looper, where MoPub's callbacks run.
 */
package com.tapdaq.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.view.ViewGroup;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubBrowser;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.adnetworks.TDAdRequest;
import com.tapdaq.sdk.common.TDAdapterStatus;
import com.tapdaq.sdk.model.TMAdSize;
import com.tapdaq.sdk.model.config.TDNetwork;
import com.tapdaq.sdk.model.config.TDNetworkCredentials;
import com.tapdaq.sdk.model.waterfall.TDWaterfallItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class TMMoPubAdapterTest
{
    private final List<String> events = Tapdaq.getInstance().getAdEventHandler().events;
    private final TapdaqConfig config = Tapdaq.getInstance().config();
    private Activity activity;
    private TMMoPubAdapter adapter;

    @Before
    public void start()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        config.setUserSubjectToGDPR(STATUS.TRUE);
        config.setConsentGiven(true);
        // User id forwarding starts off; the rewarded test turns it on.
        config.setForwardUserId(false);
        MoPub.fill = true;
        MoPub.rewardUser = true;
        MoPub.userClicks = true;
        adapter = new TMMoPubAdapter();
        // The first ad unit id of the network, unit-a, serves as the app id.
        adapter.initialise(activity, network("unit-a", "unit-b"));
    }

    private static TDNetwork network(String... adUnitIds)
    {
        // The credentials hold an empty strings map and only the list of ad unit ids.
        return new TDNetwork("MoPub", new TDNetworkCredentials(new HashMap<String, String>(), Arrays.asList(adUnitIds)));
    }

    private static TDAdRequest request(int type, String key, String adUnitId)
    {
        TDAdRequest request = new TDAdRequest(type, adUnitId, new TDWaterfallItem(), null);
        // The adapter finds its unit by the key that matches the requested format, the device and
        // the size or orientation.
        request.getAdUnitIds().put(key, adUnitId);
        return request;
    }

    private void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initialiseIsReadyOnceMoPubIsAndPassesConsentOnlyUnderGdpr()
    {
        // The adapter waits until MoPub's initialisation callback has run on the looper.
        assertTrue(adapter.isWaitingState());
        idle();
        assertEquals(TDAdapterStatus.READY, adapter.getStatus());
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        // Under GDPR with consent given, MoPub gets TRUE.
        assertEquals(Boolean.TRUE, manager.getConsent());
        adapter.setConsent(activity, false);
        assertEquals(Boolean.FALSE, manager.getConsent());
        // Once the user is no longer subject to GDPR, setConsent(true) leaves MoPub's value at
        // FALSE.
        config.setUserSubjectToGDPR(STATUS.FALSE);
        adapter.setConsent(activity, true);
        assertEquals(Boolean.FALSE, manager.getConsent());
    }

    @Test
    public void credentialsComeFromTheFirstAdUnitAndActivitiesFromTheManifest()
    {
        assertEquals("unit-a", adapter.getAppId());
        assertTrue(adapter.hasCredentials(activity));
        assertTrue(adapter.hasRequiredActivities(activity));
        assertTrue(adapter.isBannerAvailable(activity, new TMAdSize("standard")));
        TMMoPubAdapter without = new TMMoPubAdapter();
        // A network with no ad unit ids gives no credentials.
        without.initialise(activity, network());
        assertFalse(without.hasCredentials(activity));

        // Without the MoPubBrowser activity in the package manager, the required activities check
        // fails, and banners become unavailable with it.
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, MoPubBrowser.class));
        assertFalse(adapter.hasRequiredActivities(activity));
        assertFalse(adapter.isBannerAvailable(activity, new TMAdSize("standard")));
    }

    @Test
    public void bannerLoadsBySizeAndDeviceAndReportsTaps()
    {
        idle();
        events.clear();
        // Under the default phone qualifiers, medium_rect looks up banner_id_phone_medium.
        TDAdRequest request = request(0, "banner_id_phone_medium", "banner-unit");
        ViewGroup banner = adapter.loadAd(activity, new TMAdSize("medium_rect"), request);
        idle();
        banner.performClick();
        // The leaderboard key is not in the map, so the load returns null and reports 1001 Ad
        // config ID missing.
        assertNull(adapter.loadAd(activity, new TMAdSize("leaderboard"), request));
        MoPub.fill = false;
        // With no fill, the failure 18000 NO_FILL arrives after idle.
        adapter.loadAd(activity, new TMAdSize("medium_rect"), request);
        idle();
        assertEquals(Arrays.asList("OnDidLoad MoPub banner", "OnDidClick MoPub banner",
                "OnDidFailToLoad MoPub banner 1001 Ad config ID missing",
                "OnDidFailToLoad MoPub banner 18000 NO_FILL"), events);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void interstitialAndVideoAreStoredOnLoadAndRemovedOnDismiss()
    {
        idle();
        events.clear();
        TDAdRequest interstitial = request(1, "interstitial_id_tablet_landscape", "interstitial-unit");
        // Showing before loading fails with 1020 No Ad loaded.
        adapter.showInterstitial(activity, interstitial);
        adapter.loadInterstitial(activity, interstitial);
        idle();
        assertTrue(adapter.isAdReady(activity, interstitial));
        adapter.showInterstitial(activity, interstitial);
        idle();
        // A dismissed ad is removed, so it is no longer ready.
        assertFalse(adapter.isAdReady(activity, interstitial));

        TDAdRequest video = request(2, "video_interstitial_id_tablet_landscape", "video-unit");
        adapter.loadVideo(activity, video);
        idle();
        adapter.showVideo(activity, video);
        idle();
        assertFalse(adapter.isAdReady(activity, video));
        // A phone_portrait key does not match this tablet in landscape, and the video load fails
        // with 1000 Failed to load ad.
        adapter.loadVideo(activity, request(2, "video_interstitial_id_phone_portrait", "video-unit"));
        assertEquals(Arrays.asList("OnDidFailToDisplay MoPub interstitial 1020 No Ad loaded",
                "OnDidLoad MoPub interstitial", "OnDidDisplay MoPub interstitial", "OnDidClick MoPub interstitial",
                "OnDidClose MoPub interstitial", "OnDidLoad MoPub video", "OnDidDisplay MoPub video",
                "OnDidClick MoPub video", "OnDidClose MoPub video",
                "OnDidFailToLoad MoPub video 1000 Failed to load ad"), events);
    }

    @Test
    public void rewardedVideoLoadsOnceForwardsTheUserIdWhenAskedAndShows()
    {
        idle();
        events.clear();
        // With no reward, OnRewardVerified reports false.
        MoPub.rewardUser = false;
        // the request's own id is not the MoPub unit that its map gives this phone
        TDAdRequest request = new TDAdRequest(3, "tapdaq-placement", new TDWaterfallItem(), null);
        // Rewarded keys name only the device, with no orientation.
        request.getAdUnitIds().put("rewarded_video_id_phone", "rewarded-unit");
        adapter.loadRewardedVideo(activity, request);
        idle();
        assertTrue(adapter.isAdReady(activity, request));
        // With forwarding off, the loaded unit gets no customer id.
        assertNull(MoPubRewardedVideos.loaded.get("rewarded-unit").customerId);
        // A load while the ad is ready is answered at once, making two events without idle.
        adapter.loadRewardedVideo(activity, request);
        assertEquals(2, events.size());
        adapter.showRewardedVideo(activity, request);
        idle();
        // The second show fails with 1020, since the first show consumed the ad.
        adapter.showRewardedVideo(activity, request);

        config.setForwardUserId(true);
        config.setUserId("player-7");
        adapter.loadRewardedVideo(activity, request);
        idle();
        // With forwarding on, the configured user id becomes the customer id of the next load.
        assertEquals("player-7", MoPubRewardedVideos.loaded.get("rewarded-unit").customerId);
        MoPub.fill = false;
        // A different unit with no fill reports 18000 NO_FILL.
        adapter.loadRewardedVideo(activity, request(3, "rewarded_video_id_phone", "other-unit"));
        idle();
        assertEquals(Arrays.asList("OnDidLoad MoPub rewarded_video", "OnDidLoad MoPub rewarded_video",
                "OnDidDisplay MoPub rewarded_video", "OnDidClick MoPub rewarded_video",
                "OnVideoComplete MoPub rewarded_video", "OnRewardVerified MoPub rewarded_video false",
                "OnDidClose MoPub rewarded_video", "OnDidFailToDisplay MoPub rewarded_video 1020 No Ad loaded",
                "OnDidLoad MoPub rewarded_video", "OnDidFailToLoad MoPub rewarded_video 18000 NO_FILL"), events);
    }
}
