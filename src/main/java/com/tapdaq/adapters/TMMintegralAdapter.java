/*
 * Connects the Tapdaq mediation layer to the Mintegral SDK for interstitial video and rewarded
 * video, with separate handler paths for plain waterfall items and bidding items. initialise sets
 * up the SDK on the UI thread. Each load call then creates or reuses one handler per ad type and
 * path. Each handler is paired with a listener that queues every request waiting on that same
 * load. A show call rebinds the handler to a listener for the shown ad and drops the pair, so the
 * next load builds a fresh handler. Consent is recomputed from the GDPR status during initialise
 * and on every setConsent or setUserSubjectToGDPR call.
 */
package com.tapdaq.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import com.mintegral.msdk.MIntegralConstans;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.activity.MTGCommonActivity;
import com.mintegral.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.mintegral.msdk.interstitialvideo.out.MTGBidInterstitialVideoHandler;
import com.mintegral.msdk.interstitialvideo.out.MTGInterstitialVideoHandler;
import com.mintegral.msdk.mtgbid.out.BidManager;
import com.mintegral.msdk.out.ChannelManager;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGBidRewardVideoHandler;
import com.mintegral.msdk.out.MTGConfiguration;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.mintegral.msdk.reward.player.MTGRewardVideoActivity;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.adnetworks.TDAdRequest;
import com.tapdaq.sdk.adnetworks.TapdaqAd;
import com.tapdaq.sdk.common.TDAdapterStatus;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.common.TMAdapter;
import com.tapdaq.sdk.helpers.TDActivityUtil;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.model.config.TDNetwork;
import com.tapdaq.sdk.model.waterfall.TDBidToken;
import com.tapdaq.sdk.model.waterfall.TDWaterfallBiddingItem;
import com.tapdaq.sdk.model.waterfall.TDWaterfallItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TMMintegralAdapter extends TMAdapter {

    /**
     * Handler and listener for the current non-bidding interstitial load. Null before the first
     * load, after a show, and never shared with the bidding path.
     */
    private Pair<MTGInterstitialVideoHandler, MTGVideoListener> mVideoPair;
    /**
     * Bidding counterpart of mVideoPair. It is also set back to null when the auction token is
     * missing, so a broken load is not reused.
     */
    private Pair<MTGBidInterstitialVideoHandler, MTGVideoListener> mVideoBidPair;

    /**
     * Rewarded counterparts of the two interstitial pairs, following the same create, reuse and
     * clear rules in loadRewardedVideo and showRewardedVideo.
     */
    private Pair<MTGRewardVideoHandler, MTGRewardedVideoListener> mRewardedVideoPair;
    private Pair<MTGBidRewardVideoHandler, MTGRewardedVideoListener> mRewardedVideoBidPair;

    @Override
    public void initialise(final Activity activity, TDNetwork network)
    {
        super.initialise(activity, network);

        // SDK setup happens only while the base adapter is in its waiting state; in any other
        // state this override does nothing beyond the base call.
        if (isWaitingState()) {
            // The whole SDK setup runs on the activity's UI thread, so it completes after
            // initialise has already returned.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MIntegralConstans.DEBUG = TLog.isDebugEnabled();

                    //set channel id
                    ChannelManager.setChannel("Y+H6DFttYrPQYcIei2KwJQKQYrN=");

                    MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
                    Map<String, String> configuration = sdk.getMTGConfigurationMap(getAppId(), getAppKey());
                    // Consent is applied before sdk.init, so the SDK starts with the privacy
                    // setting already in place.
                    setConsent(activity, Tapdaq.getInstance().config().isConsentGiven());
                    sdk.init(configuration, activity);

                    // READY is set as soon as init has been requested. isInitialised therefore
                    // also checks the SDK's own load status before ads can be shown.
                    setState(activity, TDAdapterStatus.READY);
                }
            });
        }
    }

    @Override
    public boolean isInitialised(Context context) {
        // Both conditions must hold. canDisplayVideo and canDisplayRewardedVideo rely on this, so
        // neither reports true until Mintegral reports COMPLETED.
        return super.isInitialised(context) &&
                MIntegralSDKFactory.getMIntegralSDK().getStatus() == MIntegralSDK.PLUGIN_LOAD_STATUS.COMPLETED;
    }

    @Override
    public int getID()
    {
        return 7;
    }

    @Override
    public String getSdkVersion()
    {
        try {
            // The SDK version is read by reflection from the static SDK_VERSION field. For a
            // static field, the argument to get is ignored.
            Field field = MTGConfiguration.class.getDeclaredField("SDK_VERSION");
            return (String) field.get(String.class);
        } catch (Exception e) {
            TLog.error(e);
            // Any failure, such as a missing field or a non-String value, is logged and falls back
            // to the base class version.
            return super.getSdkVersion();
        }
    }

    @Override
    public String getAdapterVersion()
    {
        return "7.4.4";
    }

    @Override
    public boolean hasRequiredActivities(Context context)
    {
        return TDActivityUtil.IsActivityAvailable(context, MTGCommonActivity.class) &&
                TDActivityUtil.IsActivityAvailable(context, MTGRewardVideoActivity.class);
    }

    @Override
    public boolean canDisplayVideo(Context context)
    {
        return isInitialised(context);
    }

    @Override
    public boolean canDisplayRewardedVideo(Context context)
    {
        return isInitialised(context);
    }

    @Override
    public void setUserSubjectToGDPR(Context context, STATUS status)
    {
        super.setUserSubjectToGDPR(context, status);
        // The consent flag is re-sent because setConsent derives the value passed to Mintegral
        // from the GDPR status that was just changed.
        setConsent(context, Tapdaq.getInstance().config().isConsentGiven());
    }

    @Override
    public void setConsent(Context context, boolean consent)
    {
        super.setConsent(context, consent);

        // The incoming flag is kept only when the user is subject to GDPR. FALSE forces consent to
        // true, and any other status forces it to false. For example, setConsent(ctx, false) with
        // status FALSE sends 1, and with an unknown status sends 0.
        switch (Tapdaq.getInstance().isUserSubjectToGDPR(context))
        {
            case TRUE: break;
            case FALSE: consent = true; break;
            default: consent = false; break;
        }

        // The result is passed to the SDK under the "authority_all_info" key as 1 for consent and
        // 0 otherwise.
        MIntegralSDKFactory.getMIntegralSDK().setUserPrivateInfoType(
                context,
                "authority_all_info",
                consent ? 1 : 0
        );
    }

    @Override
    public boolean isAdReady(Activity activity, TDAdRequest request)
    {
        // Request types other than 2 and 3 fall through to false, so showVideo and
        // showRewardedVideo report a display failure for them.
        switch (request.getType())
        {
            // interstitial video
            case 2:
            {
                // The waterfall item's class selects the pair. Bidding items are checked with
                // isBidReady on the bid handler, and all others with isReady.
                if (request.getWaterfallItem() instanceof TDWaterfallBiddingItem) {
                    return mVideoBidPair != null && mVideoBidPair.first.isBidReady();
                }
                else {
                    return mVideoPair != null && mVideoPair.first.isReady();
                }
            }

            // rewarded video
            case 3:
            {
                if (request.getWaterfallItem() instanceof TDWaterfallBiddingItem) {
                    return mRewardedVideoBidPair != null && mRewardedVideoBidPair.first.isBidReady();
                }
                else {
                    return mRewardedVideoPair != null && mRewardedVideoPair.first.isReady();
                }
            }
        }
        return false;
    }

    @Override
    public List<TDBidToken> getBidTokens(Context context)
    {
        // Exactly one bid token is returned, built from the buyer UID that Mintegral's BidManager
        // reports for this context.
        return Arrays.asList(new TDBidToken(BidManager.getBuyerUid(context)));
    }

    @Override
    protected void loadVideo(Activity activity, TDAdRequest request)
    {
        super.loadVideo(activity, request);
        // The load ad carries a timeout; the show ads created later do not.
        TapdaqAd ad = new TapdaqAd(getStatsManager(), request, getName()).withTimeout(activity, request);
        TDWaterfallItem waterfallItem = request.getWaterfallItem();

        if (waterfallItem instanceof TDWaterfallBiddingItem) {
            // A new handler is built when none exists, or when the existing one is neither ready
            // nor still loading. For example, after a failed load, isBidReady is false and
            // isLoading is false, so this branch replaces the pair.
            if (mVideoBidPair == null || !(mVideoBidPair.first.isBidReady() || mVideoBidPair.second.isLoading())) {
                MTGBidInterstitialVideoHandler video = new MTGBidInterstitialVideoHandler(activity, request.getAdUnitId());

                MTGVideoListener listener = new MTGVideoListener(activity, ad);
                video.setInterstitialVideoListener(listener);

                // The pair is stored before loading starts, so requests arriving during the load
                // find the listener and queue on it.
                mVideoBidPair = new Pair<>(video, listener);

                TDWaterfallBiddingItem waterfallBiddingItem = (TDWaterfallBiddingItem) waterfallItem;

                // The auction token is read from the "id" entry and must be a String. A missing
                // entry or any other type fails the request with "Missing Auction Token".
                Object auctionToken = waterfallBiddingItem.getAuctionData().get("id");

                if (auctionToken instanceof String) {
                    video.loadFromBid((String) auctionToken);
                }
                else {
                    getAdEventHandler().OnDidFailToLoad(activity, ad, request, new TMAdError(24100, "Missing Auction Token"));
                    // The pair is cleared so the next request builds a new handler instead of
                    // queuing on a listener whose load never started.
                    mVideoBidPair = null;
                }
            }
            else if (mVideoBidPair.first.isBidReady() || !mVideoBidPair.second.isLoading()) {
                // Reaching this branch means the handler is ready or its listener is still
                // loading. When it is ready, this ad is reported loaded immediately.
                getAdEventHandler().OnDidLoad(ad);
            }
            else {
                // Otherwise a load is still in flight. For example, with isBidReady false and
                // isLoading true, the ad joins the queue and is reported by onVideoLoadSuccess or
                // onVideoLoadFail.
                mVideoBidPair.second.addRequest(ad);
            }
        }
        else {
            // The non-bidding path uses the same rule as the bidding path, with isReady in place
            // of isBidReady and load() in place of a token-based load.
            if (mVideoPair == null || !(mVideoPair.first.isReady() || mVideoPair.second.isLoading())) {
                MTGInterstitialVideoHandler video = new MTGInterstitialVideoHandler(activity, request.getAdUnitId());

                MTGVideoListener listener = new MTGVideoListener(activity, ad);
                video.setInterstitialVideoListener(listener);

                mVideoPair = new Pair<>(video, listener);

                video.load();
            }
            else if (mVideoPair.first.isReady() || !mVideoPair.second.isLoading()) {
                // A ready handler satisfies this request at once, without starting a second load.
                getAdEventHandler().OnDidLoad(ad);
            }
            else {
                // This ad shares the in-flight load and receives its outcome together with every
                // other queued ad.
                mVideoPair.second.addRequest(ad);
            }
        }
    }

    @Override
    protected void loadRewardedVideo(Activity activity, TDAdRequest request)
    {
        super.loadRewardedVideo(activity, request);
        TapdaqAd ad = new TapdaqAd(getStatsManager(), request, getName()).withTimeout(activity, request);
        TDWaterfallItem waterfallItem = request.getWaterfallItem();

        if (waterfallItem instanceof TDWaterfallBiddingItem) {
            // Same decision as in loadVideo. Create a handler when there is none or its last load
            // ended without an ad; otherwise reuse it.
            if (mRewardedVideoBidPair == null || !(mRewardedVideoBidPair.first.isBidReady() || mRewardedVideoBidPair.second.isLoading())) {
                MTGBidRewardVideoHandler video = new MTGBidRewardVideoHandler(activity, request.getAdUnitId());

                MTGRewardedVideoListener listener = new MTGRewardedVideoListener(activity, ad);
                video.setRewardVideoListener(listener);

                mRewardedVideoBidPair = new Pair<>(video, listener);

                TDWaterfallBiddingItem waterfallBiddingItem = (TDWaterfallBiddingItem) waterfallItem;

                // The bid token comes from the auction data's "id" entry. A missing entry or a
                // non-String value fails the load with "Missing Auction Token".
                Object auctionToken = waterfallBiddingItem.getAuctionData().get("id");

                if (auctionToken instanceof String) {
                    video.loadFromBid((String) auctionToken);
                }
                else {
                    getAdEventHandler().OnDidFailToLoad(activity, ad, request, new TMAdError(24100, "Missing Auction Token"));
                    // Dropping the pair prevents later rewarded requests from queuing on a
                    // listener that will never receive a load callback.
                    mRewardedVideoBidPair = null;
                }
            }
            else if (mRewardedVideoBidPair.first.isBidReady() || !mRewardedVideoBidPair.second.isLoading()) {
                // The bid handler is ready or the queue is not pending, so this request is
                // reported loaded immediately.
                getAdEventHandler().OnDidLoad(ad);
            }
            else {
                // The load is pending, so this request waits in the listener's queue.
                mRewardedVideoBidPair.second.addRequest(ad);
            }
        }
        else {
            // Plain waterfall rewarded loads follow the same create, reuse or queue order, using
            // isReady.
            if (mRewardedVideoPair == null || !(mRewardedVideoPair.first.isReady() || mRewardedVideoPair.second.isLoading())) {
                MTGRewardVideoHandler video = new MTGRewardVideoHandler(activity, request.getAdUnitId());

                MTGRewardedVideoListener listener = new MTGRewardedVideoListener(activity, ad);
                video.setRewardVideoListener(listener);

                mRewardedVideoPair = new Pair<>(video, listener);

                video.load();
            }
            else if (mRewardedVideoPair.first.isReady() || !mRewardedVideoPair.second.isLoading()) {
                // An already-loaded rewarded handler serves this request without reloading.
                getAdEventHandler().OnDidLoad(ad);
            }
            else {
                // This request waits for the rewarded load already in progress.
                mRewardedVideoPair.second.addRequest(ad);
            }
        }
    }

    @Override
    protected void showVideo(Activity activity, TDAdRequest request)
    {
        super.showVideo(activity, request);
        TapdaqAd ad = new TapdaqAd(getStatsManager(), request, getName());
        // isAdReady picks the same pair that the load used, so a missing pair or an unready
        // handler leads to the failure branch.
        if (isAdReady(activity, request)) {
            if (request.getWaterfallItem() instanceof TDWaterfallBiddingItem) {
                MTGBidInterstitialVideoHandler videoAd = mVideoBidPair.first;
                // A fresh listener bound to the shown ad receives the display callbacks. The load
                // listener emptied its queue when loading finished, so it would report display
                // events to no ad.
                videoAd.setInterstitialVideoListener(new MTGVideoListener(activity, ad));
                videoAd.showFromBid();

                // Clearing the pair after showing forces the next loadVideo to create a new bid
                // handler rather than reuse the shown one.
                mVideoBidPair = null;
            }
            else {
                MTGInterstitialVideoHandler videoAd = mVideoPair.first;
                videoAd.setInterstitialVideoListener(new MTGVideoListener(activity, ad));
                videoAd.show();

                // The shown non-bidding handler is discarded the same way.
                mVideoPair = null;
            }
        }
        else {
            getAdEventHandler().OnDidFailToDisplay(ad, new TMAdError(210, "Unable to show unknown ad type"));
        }
    }

    @Override
    protected void showRewardedVideo(Activity activity, TDAdRequest request)
    {
        super.showRewardedVideo(activity, request);
        TapdaqAd ad = new TapdaqAd(getStatsManager(), request, getName());
        if (isAdReady(activity, request)) {
            if (request.getWaterfallItem() instanceof TDWaterfallBiddingItem) {
                MTGBidRewardVideoHandler videoAd = mRewardedVideoBidPair.first;
                // The show listener is bound to this ad so the reward, close and click events
                // reach the ad being displayed.
                videoAd.setRewardVideoListener(new MTGRewardedVideoListener(activity, ad));
                // The bid show passes the Tapdaq user id as its second argument.
                videoAd.showFromBid("", Tapdaq.getInstance().config().getUserId());

                mRewardedVideoBidPair = null;
            }
            else {
                MTGRewardVideoHandler videoAd = mRewardedVideoPair.first;
                videoAd.setRewardVideoListener(new MTGRewardedVideoListener(activity, ad));
                // The Tapdaq user id is passed with the show call.
                videoAd.show(Tapdaq.getInstance().config().getUserId());

                // Clearing the pair after showing ensures the next rewarded load starts a new
                // handler.
                mRewardedVideoPair = null;
            }
        }
        else {
            getAdEventHandler().OnDidFailToDisplay(ad, new TMAdError(210, "Unable to show unknown ad type"));
        }
    }

    /**
     * Interstitial listener that forwards Mintegral callbacks to the ad event handler for every
     * queued ad. One instance is created per load or show, so its queue and loading flag describe
     * a single handler lifecycle.
     */
    class MTGVideoListener implements InterstitialVideoListener {

        private Activity mActivity;
        private List<TapdaqAd> mAdverts;
        /**
         * Starts true because a load begins right after construction. Only onVideoLoadSuccess and
         * onVideoLoadFail clear it, and loadVideo reads it to decide whether to queue a request.
         */
        private boolean mIsLoading = true;

        MTGVideoListener(Activity activity, TapdaqAd adData)
        {
            mActivity = activity;
            mAdverts = new ArrayList<>();
            mAdverts.add(adData);
        }

        /**
         * Called by loadVideo only while a load is still in flight, so the added ad gets the same
         * load outcome.
         */
        void addRequest(TapdaqAd ad)
        {
            mAdverts.add(ad);
        }

        boolean isLoading()
        {
            return mIsLoading;
        }

        @Override
        public void onLoadSuccess(String unitId) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onLoadSuccess - %s", getName(), unitId));
        }

        @Override
        public void onVideoLoadSuccess(String unitId) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onVideoLoadSuccess - %s", getName(), unitId));

            // Each waiting request is reported loaded, including those added through addRequest
            // during the load.
            for (TapdaqAd ad : mAdverts) {
                getAdEventHandler().OnDidLoad(ad);
            }

            mIsLoading = false;
            mAdverts.clear();
            // The queue and activity are released once the load outcome is delivered, so later
            // load callbacks on this instance reach no ad.
            mActivity = null;
        }

        @Override
        public void onVideoLoadFail(String message) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onVideoLoadFail - %s", getName(), message));

            // The activity is used here before it is cleared below, so each failure is reported
            // with the activity that started the load.
            for (TapdaqAd ad : mAdverts) {
                getAdEventHandler().OnDidFailToLoad(mActivity, ad, ad.getAdRequest(), new TMAdError(0, message));
            }

            mIsLoading = false;
            mAdverts.clear();
            mActivity = null;
        }

        @Override
        public void onAdShow() {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onAdShow", getName()));

            for (TapdaqAd ad : mAdverts) {
                // On a show listener, the queue holds only the ad passed to its constructor, so
                // exactly that ad is reported displayed.
                getAdEventHandler().OnDidDisplay(mActivity, ad);
            }
        }

        @Override
        public void onAdClose(boolean isCompleteView) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onAdClose", getName()));

            // Close is the end of the display lifecycle, so the queue and activity are released
            // afterwards.
            for (TapdaqAd ad : mAdverts) {
                getAdEventHandler().OnDidClose(mActivity, ad);
            }

            mAdverts.clear();
            mActivity = null;
        }

        @Override
        public void onShowFail(String message) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onShowFail - %s", getName(), message));

            for (TapdaqAd ad : mAdverts) {
                // A show failure is reported for each ad in the queue, and the listener is then
                // released the same way as on close.
                getAdEventHandler().OnDidFailToDisplay(ad, new TMAdError(0, message));
            }

            mAdverts.clear();
            mActivity = null;
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onVideoAdClicked - %s", getName(), unitId));

            // Click and completion callbacks do not clear the queue, so they can fire any number
            // of times before close.
            for (TapdaqAd ad : mAdverts) {
                getAdEventHandler().OnDidClick(ad);
            }
        }

        @Override
        public void onVideoComplete(String unitId) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onVideoComplete - %s", getName(), unitId));

            for (TapdaqAd ad : mAdverts) {
                getAdEventHandler().OnVideoComplete(ad);
            }
        }

        @Override
        public void onEndcardShow(String unitId) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onEndcardShow - %s", getName(), unitId));
        }
    }

    /**
     * Rewarded listener with the same queue, loading flag and release rules as MTGVideoListener,
     * and with reward reporting added on close.
     */
    class MTGRewardedVideoListener implements RewardVideoListener {

        private Activity mActivity;
        private List<TapdaqAd> mAdverts;
        /**
         * Set true at construction and cleared only by load success or failure. loadRewardedVideo
         * reads it through isLoading.
         */
        private boolean mIsLoading = true;

        MTGRewardedVideoListener(Activity activity, TapdaqAd adData)
        {
            mActivity = activity;
            mAdverts = new ArrayList<>();
            mAdverts.add(adData);
        }

        void addRequest(TapdaqAd ad)
        {
            mAdverts.add(ad);
        }

        boolean isLoading()
        {
            return mIsLoading;
        }

        @Override
        public void onLoadSuccess(String unitId) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onLoadSuccess - %s", getName(), unitId));
        }

        @Override
        public void onVideoLoadSuccess(String unitId) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onVideoLoadSuccess - %s", getName(), unitId));

            // Every request waiting on this rewarded load is reported loaded, and then the queue
            // is released.
            for (TapdaqAd ad : mAdverts) {
                getAdEventHandler().OnDidLoad(ad);
            }

            mIsLoading = false;
            mAdverts.clear();
            mActivity = null;
        }

        @Override
        public void onVideoLoadFail(String message) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onVideoLoadFail - %s", getName(), message));

            for (TapdaqAd ad : mAdverts) {
                // Each queued rewarded request is failed with error code 0 and the SDK's message,
                // using the activity kept from the load.
                getAdEventHandler().OnDidFailToLoad(mActivity, ad, ad.getAdRequest(), new TMAdError(0, message));
            }

            mIsLoading = false;
            mAdverts.clear();
            mActivity = null;
        }

        @Override
        public void onAdShow() {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onAdShow", getName()));

            for (TapdaqAd ad : mAdverts) {
                getAdEventHandler().OnDidDisplay(mActivity, ad);
            }
        }

        @Override
        public void onAdClose(boolean isCompleteView, String rewardInfo, float rewardAmount) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onAdClose", getName()));

            // For each ad, the reward verification is reported first, followed by close. Only
            // isCompleteView is forwarded; rewardInfo and rewardAmount are not passed on.
            for (TapdaqAd ad : mAdverts) {
                getAdEventHandler().OnRewardVerified(mActivity, ad, isCompleteView);
                getAdEventHandler().OnDidClose(mActivity, ad);
            }

            mAdverts.clear();
            mActivity = null;
        }

        @Override
        public void onShowFail(String message) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onShowFail - %s", getName(), message));

            for (TapdaqAd ad : mAdverts) {
                // A failed rewarded show is reported for the queued ad, and the queue and activity
                // are released.
                getAdEventHandler().OnDidFailToDisplay(ad, new TMAdError(0, message));
            }

            mAdverts.clear();
            mActivity = null;
        }

        @Override
        public void onVideoAdClicked(String unitId) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onVideoAdClicked - %s", getName(), unitId));

            // Clicks are forwarded without changing the queue, so the close that follows still
            // reaches the ad.
            for (TapdaqAd ad : mAdverts) {
                getAdEventHandler().OnDidClick(ad);
            }
        }

        @Override
        public void onVideoComplete(String unitId) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onVideoComplete - %s", getName(), unitId));

            for (TapdaqAd ad : mAdverts) {
                getAdEventHandler().OnVideoComplete(ad);
            }
        }

        @Override
        public void onEndcardShow(String unitId) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onEndcardShow - %s", getName(), unitId));
        }
    }
}
