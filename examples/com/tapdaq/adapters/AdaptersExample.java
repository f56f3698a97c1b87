/*
 * Plays the mediation layer's part for four ad network adapters under Robolectric. Each adapter is
 * initialised with a network and its credentials. Then, for each ad type it supports, the test
 * asks isAdReady, loads the ad, asks again, shows it and prints the events it raised. All events
 * collect in the event handler's one list. The printed field is a cursor into that list, so each
 * step prints only the events raised since the step before. The last adapter runs over the local
 * ad server, and its page is driven through AdViewActivity.
 */
package com.tapdaq.adapters;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cysarel.CysaRel;
import com.mintegral.msdk.MIntegralSDK;
import com.mopub.common.MoPub;
import com.pelmevex.android.adviewfuncs.DelegateFuncs;
import com.pelmevex.android.core.AdViewActivity;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.adnetworks.TDAdRequest;
import com.tapdaq.sdk.common.TMAdapter;
import com.tapdaq.sdk.model.TMAdSize;
import com.tapdaq.sdk.model.config.TDNetwork;
import com.tapdaq.sdk.model.config.TDNetworkCredentials;
import com.tapdaq.sdk.model.waterfall.TDWaterfallBiddingItem;
import com.tapdaq.sdk.model.waterfall.TDWaterfallItem;

import adserver.AdServer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Does Tapdaq's part for the four adapters (Receptiv over the ad SDK and its ad server stand-in): initialises each with a network and its credentials,
 * asks isAdReady, loads and shows each ad type that it supports, and prints each event that it
 * raises on Tapdaq's event handler. The user taps each ad.
 */
@RunWith(RobolectricTestRunner.class)
public class AdaptersExample
{
    /**
     * This is a reference to the event handler's list, taken once when the test object is built.
     * step reads it by index, from printed up to its current size.
     */
    private final List<String> events = Tapdaq.getInstance().getAdEventHandler().events;
    private Activity activity;
    /**
     * The number of events already printed, which is also the index of the first unprinted event.
     * It only ever grows.
     */
    private int printed;

    @Test
    public void run() throws Exception
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Consent and user id settings are put on the shared config before any adapter is
        // initialised.
        Tapdaq.getInstance().config().setUserSubjectToGDPR(STATUS.TRUE);
        Tapdaq.getInstance().config().setConsentGiven(true);
        Tapdaq.getInstance().config().setForwardUserId(true);
        Tapdaq.getInstance().config().setUserId("player-1");
        MoPub.userClicks = MIntegralSDK.userClicks = CysaRel.userClicks = true;

        TMMoPubAdapter mopub = new TMMoPubAdapter();
        // MoPub gets no app id or key, only one ad unit id, so both map entries hold null.
        start(mopub, new TDNetwork("MoPub", credentials(null, null, "mopub-interstitial")));
        TDAdRequest banner = moPubRequest(0, "banner_id_phone_standard", "mopub-banner");
        // loadAd returns the banner view straight away. performClick on it then acts as the user's
        // tap.
        ViewGroup view = mopub.loadAd(activity, new TMAdSize("standard"), banner);
        step("MoPub loadAd (banner)");
        view.performClick();
        step("MoPub banner tapped");
        TDAdRequest interstitial = moPubRequest(1, "interstitial_id_phone_portrait", "mopub-interstitial");
        // This is asked before the interstitial is loaded. The second isAdReady, after
        // loadInterstitial, shows whether the load changed the answer.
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
        // Takes the first bid token. An empty token list would throw here.
        System.out.println("Mintegral bid token: " + mintegral.getBidTokens(activity).get(0).getToken());
        // A plain waterfall item loads the ad on the waterfall path, and the printed step is
        // labelled that way.
        TDAdRequest mtgVideo = new TDAdRequest(2, "mtg-video", new TDWaterfallItem(), null);
        ready(mintegral.isAdReady(activity, mtgVideo));
        mintegral.loadVideo(activity, mtgVideo);
        step("Mintegral loadVideo (waterfall)");
        ready(mintegral.isAdReady(activity, mtgVideo));
        mintegral.showVideo(activity, mtgVideo);
        step("Mintegral showVideo");
        Map<String, Object> auction = new HashMap<String, Object>();
        auction.put("id", "auction-token");
        // The bidding item carries the auction map, with its "id" entry, for the bidding path of
        // the rewarded load.
        TDAdRequest mtgRewarded = new TDAdRequest(3, "mtg-rewarded", new TDWaterfallBiddingItem(auction), null);
        mintegral.loadRewardedVideo(activity, mtgRewarded);
        step("Mintegral loadRewardedVideo (bidding)");
        ready(mintegral.isAdReady(activity, mtgRewarded));
        mintegral.showRewardedVideo(activity, mtgRewarded);
        step("Mintegral showRewardedVideo");

        TMZPlayAdapter zplay = new TMZPlayAdapter();
        // No ad unit ids are passed, so the credentials get an empty list. The app key is null.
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

        // Only the Receptiv adapter talks to this server. It is started here, after the other
        // three adapters are done.
        AdServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Intents that earlier adapters started on the activity are dropped, so that page takes
        // the ad screen that Receptiv's show opens.
        shadowOf(activity).clearNextStartedActivities();
        TMReceptivAdapter receptiv = new TMReceptivAdapter();
        Map<String, String> receptivCredentials = new HashMap<String, String>();
        receptivCredentials.put("app_id", "receptiv-app");
        // Receptiv's credentials carry the manifest URL under "base_url", next to its "app_id".
        receptivCredentials.put("base_url", AdServer.BASE_URL + "/manifest");
        // Arrays.<String>asList() with no arguments gives an empty List<String>. The type argument
        // is spelled out because there are no elements for it to be inferred from.
        start(receptiv, new TDNetwork("Receptiv", new TDNetworkCredentials(receptivCredentials, Arrays.<String>asList())));
        System.out.println("Receptiv SDK version: " + receptiv.getSdkVersion());
        // The ad unit ids for Receptiv are zone names from the server's manifest.
        TDAdRequest receptivVideo = new TDAdRequest(2, "zone-html", new TDWaterfallItem(), null);
        ready(receptiv.isAdReady(activity, receptivVideo));
        receptiv.loadVideo(activity, receptivVideo);
        step("Receptiv loadVideo");
        ready(receptiv.isAdReady(activity, receptivVideo));
        receptiv.showVideo(activity, receptivVideo);
        // The page is tapped, closed and resumed before step, so step prints the events of show,
        // tap, close and resume together.
        page(receptiv, false);
        step("Receptiv showVideo, page tapped and closed, app resumed");
        TDAdRequest receptivRewarded = new TDAdRequest(3, "zone-json", new TDWaterfallItem(), null);
        receptiv.loadRewardedVideo(activity, receptivRewarded);
        step("Receptiv loadRewardedVideo");
        ready(receptiv.isAdReady(activity, receptivRewarded));
        receptiv.showRewardedVideo(activity, receptivRewarded);
        page(receptiv, true);
        step("Receptiv showRewardedVideo, page tapped, reward confirmed and closed, app resumed");
    }

    /** The user taps the ad SDK's page, is rewarded if so, and closes it; then the app resumes. */
    private void page(TMAdapter adapter, boolean rewarded)
    {
        // The ad screen is built from the next Intent started on the activity, so it relies on
        // show having started exactly that screen.
        AdViewActivity ad = Robolectric.buildActivity(AdViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView page = ad.getWebView();
        // Acts as a tap on the page's link, sent through the page's WebViewClient.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mbrix://open?url=http://127.0.0.1/&local=true");
        if (rewarded)
        {
            new DelegateFuncs().rewardConfirmation();
        }
        // The close link ends the ad screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mbrix://close");
        // Anything else started on the activity during the ad is dropped, so the next page call
        // finds the next show's screen.
        shadowOf(activity).clearNextStartedActivities();
        // The app coming back is simulated by calling the adapter's onResume.
        adapter.onResume(activity);
    }

    private void start(TMAdapter adapter, TDNetwork network) throws InterruptedException
    {
        adapter.initialise(activity, network);
        // Idling the main looper runs the tasks that initialise posted to it.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls at most 500 times with 20 ms sleeps, about 10 s, and stops as soon as the adapter
        // leaves its waiting state. The status is printed whether or not it left.
        for (int i = 0; i < 500 && adapter.isWaitingState(); i++)
        {
            Thread.sleep(20);
        }
        System.out.println(network.getName() + ": " + adapter.getStatus() + ", initialised " + adapter.isInitialised(activity)
                + ", credentials " + adapter.hasCredentials(activity) + ", activities " + adapter.hasRequiredActivities(activity));
    }

    /** Lets the network answer (up to 10 s for one event at least), then prints the call and the events that it raised. */
    private void step(String call) throws InterruptedException
    {
        // The main looper is idled first, so events posted by the call just made are delivered
        // before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Waits while no new event has arrived, for up to 500 passes of 20 ms, about 10 s. Each
        // pass idles the main looper so that callbacks posted from other threads can run. If
        // nothing arrives, the call is printed with no events.
        for (int i = 0; i < 500 && printed == events.size(); i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(call);
        // Prints each event from printed to the list's current size and leaves printed at that
        // size for the next step.
        for (; printed < events.size(); printed++) {
            System.out.println("    event: " + events.get(printed));
        }
    }

    private static void ready(boolean ready)
    {
        System.out.println("isAdReady: " + ready);
    }

    /**
     * HashMap accepts null values, so a missing app id or key is stored as null. Passing no ad
     * unit ids gives an empty list.
     */
    private static TDNetworkCredentials credentials(String appId, String appKey, String... adUnitIds)
    {
        Map<String, String> strings = new HashMap<String, String>();
        strings.put("app_id", appId);
        strings.put("app_key", appKey);
        return new TDNetworkCredentials(strings, Arrays.asList(adUnitIds));
    }

    private static TDAdRequest moPubRequest(int type, String key, String adUnitId)
    {
        // The request is built with adUnitId as its ad unit id and a plain waterfall item.
        TDAdRequest request = new TDAdRequest(type, adUnitId, new TDWaterfallItem(), null);
        // Also stores the ad unit id under the given key in the map that getAdUnitIds returns.
        request.getAdUnitIds().put(key, adUnitId);
        return request;
    }
}
