package com.tapdaq.adapters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.cysarel.CysaRel;
import com.mintegral.msdk.MIntegralSDK;
import com.mopub.common.MoPub;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.adnetworks.TDAdRequest;
import com.tapdaq.sdk.common.TMAdapter;
import com.tapdaq.sdk.model.TMAdSize;
import com.tapdaq.sdk.model.config.TDNetwork;
import com.tapdaq.sdk.model.config.TDNetworkCredentials;
import com.tapdaq.sdk.model.waterfall.TDWaterfallBiddingItem;
import com.tapdaq.sdk.model.waterfall.TDWaterfallItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does Tapdaq's part for the three adapters: initialises each with a network and its credentials,
 * asks isAdReady, loads and shows each ad type that it supports, and prints each event that it
 * raises on Tapdaq's event handler. The user taps each ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersExample
{
    private final List<String> events = Tapdaq.getInstance().getAdEventHandler().events;
    private Activity activity;
    private int printed;

    @Test
    public void run()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Tapdaq.getInstance().config().setUserSubjectToGDPR(STATUS.TRUE);
        Tapdaq.getInstance().config().setConsentGiven(true);
        Tapdaq.getInstance().config().setForwardUserId(true);
        Tapdaq.getInstance().config().setUserId("player-1");
        MoPub.userClicks = MIntegralSDK.userClicks = CysaRel.userClicks = true;

        TMMoPubAdapter mopub = new TMMoPubAdapter();
        start(mopub, new TDNetwork("MoPub", credentials(null, null, "mopub-interstitial")));
        TDAdRequest banner = moPubRequest(0, "banner_id_phone_standard", "mopub-banner");
        ViewGroup view = mopub.loadAd(activity, new TMAdSize("standard"), banner);
        step("MoPub loadAd (banner)");
        view.performClick();
        step("MoPub banner tapped");
        TDAdRequest interstitial = moPubRequest(1, "interstitial_id_phone_portrait", "mopub-interstitial");
        ready(mopub.isAdReady(activity, interstitial));
        mopub.loadInterstitial(activity, interstitial);
        step("MoPub loadInterstitial");
        ready(mopub.isAdReady(activity, interstitial));
        mopub.showInterstitial(activity, interstitial);
        step("MoPub showInterstitial");
        TDAdRequest video = moPubRequest(2, "video_interstitial_id_phone_portrait", "mopub-video");
        mopub.loadVideo(activity, video);
        step("MoPub loadVideo");
        ready(mopub.isAdReady(activity, video));
        mopub.showVideo(activity, video);
        step("MoPub showVideo");
        TDAdRequest rewarded = moPubRequest(3, "rewarded_video_id_phone", "mopub-rewarded");
        mopub.loadRewardedVideo(activity, rewarded);
        step("MoPub loadRewardedVideo");
        ready(mopub.isAdReady(activity, rewarded));
        mopub.showRewardedVideo(activity, rewarded);
        step("MoPub showRewardedVideo");

        TMMintegralAdapter mintegral = new TMMintegralAdapter();
        start(mintegral, new TDNetwork("Mintegral", credentials("mtg-app", "mtg-key")));
        System.out.println("Mintegral bid token: " + mintegral.getBidTokens(activity).get(0).getToken());
        TDAdRequest mtgVideo = new TDAdRequest(2, "mtg-video", new TDWaterfallItem(), null);
        ready(mintegral.isAdReady(activity, mtgVideo));
        mintegral.loadVideo(activity, mtgVideo);
        step("Mintegral loadVideo (waterfall)");
        ready(mintegral.isAdReady(activity, mtgVideo));
        mintegral.showVideo(activity, mtgVideo);
        step("Mintegral showVideo");
        Map<String, Object> auction = new HashMap<String, Object>();
        auction.put("id", "auction-token");
        TDAdRequest mtgRewarded = new TDAdRequest(3, "mtg-rewarded", new TDWaterfallBiddingItem(auction), null);
        mintegral.loadRewardedVideo(activity, mtgRewarded);
        step("Mintegral loadRewardedVideo (bidding)");
        ready(mintegral.isAdReady(activity, mtgRewarded));
        mintegral.showRewardedVideo(activity, mtgRewarded);
        step("Mintegral showRewardedVideo");

        TMZPlayAdapter zplay = new TMZPlayAdapter();
        start(zplay, new TDNetwork("ZPlay", credentials("zplay-app", null)));
        System.out.println("ZPlay SDK version: " + zplay.getSdkVersion());
        TDAdRequest zplayVideo = new TDAdRequest(2, "zplay-video", new TDWaterfallItem(), null);
        ready(zplay.isAdReady(activity, zplayVideo));
        zplay.loadVideo(activity, zplayVideo);
        step("ZPlay loadVideo");
        ready(zplay.isAdReady(activity, zplayVideo));
        zplay.showVideo(activity, zplayVideo);
        step("ZPlay showVideo");
        TDAdRequest zplayRewarded = new TDAdRequest(3, "zplay-rewarded", new TDWaterfallItem(), null);
        zplay.loadRewardedVideo(activity, zplayRewarded);
        step("ZPlay loadRewardedVideo");
        ready(zplay.isAdReady(activity, zplayRewarded));
        zplay.showRewardedVideo(activity, zplayRewarded);
        step("ZPlay showRewardedVideo");
    }

    private void start(TMAdapter adapter, TDNetwork network)
    {
        adapter.initialise(activity, network);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(network.getName() + ": " + adapter.getStatus() + ", initialised " + adapter.isInitialised(activity)
                + ", credentials " + adapter.hasCredentials(activity) + ", activities " + adapter.hasRequiredActivities(activity));
    }

    /** Lets the network answer, then prints the call and the events that it raised. */
    private void step(String call)
    {
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(call);
        for (; printed < events.size(); printed++) {
            System.out.println("    event: " + events.get(printed));
        }
    }

    private static void ready(boolean ready)
    {
        System.out.println("isAdReady: " + ready);
    }

    private static TDNetworkCredentials credentials(String appId, String appKey, String... adUnitIds)
    {
        Map<String, String> strings = new HashMap<String, String>();
        strings.put("app_id", appId);
        strings.put("app_key", appKey);
        return new TDNetworkCredentials(strings, Arrays.asList(adUnitIds));
    }

    private static TDAdRequest moPubRequest(int type, String key, String adUnitId)
    {
        TDAdRequest request = new TDAdRequest(type, adUnitId, new TDWaterfallItem(), null);
        request.getAdUnitIds().put(key, adUnitId);
        return request;
    }
}
