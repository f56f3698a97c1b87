/*
 * Connects the Tapdaq mediation layer to the MoPub SDK. It initialises MoPub on the UI thread,
 * applies GDPR consent once MoPub is ready, and then loads and shows banners, interstitials, video
 * interstitials and rewarded videos. Each request is resolved to a MoPub ad unit ID by building a
 * key from the ad type, device type and orientation, and looking that key up in the request's ad
 * unit map. Interstitial objects are kept with storeAd between load and show and are released on
 * dismiss. Rewarded videos use MoPub's static rewarded API, so one shared listener sends each
 * MoPub callback to every pending TapdaqAd.
 */
package com.tapdaq.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubBrowser;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubActivity;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideoManager;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.MraidActivity;
import com.mopub.mobileads.MraidVideoPlayerActivity;
import com.mopub.mobileads.RewardedMraidActivity;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.adnetworks.TDAdRequest;
import com.tapdaq.sdk.adnetworks.TapdaqAd;
import com.tapdaq.sdk.common.TDAdapterStatus;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.common.TMAdapter;
import com.tapdaq.sdk.helpers.TDActivityUtil;
import com.tapdaq.sdk.helpers.TDDeviceInfo;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.model.TMAdSize;
import com.tapdaq.sdk.model.config.TDNetwork;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TMMoPubAdapter extends TMAdapter {
    /**
     * Shared by every rewarded load and show, because MoPubRewardedVideos holds a single listener.
     * It queues the TapdaqAds waiting for MoPub's next callback.
     */
    private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener();

    @Override
    public void initialise(final Activity activity, TDNetwork network) {
        // The MoPub setup below runs only when isWaitingState() is true after the base initialise.
        super.initialise(activity, network);
        if (isWaitingState()) {
            try {
                // MoPub initialisation is posted to the UI thread. The try only covers the posting
                // itself: exceptions thrown later inside run() are not caught here.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // MoPub is initialised with the value from getAppId, which is the first ad
                        // unit ID in the network credentials.
                        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(getAppId()).build();
                        MoPub.initializeSdk(activity, sdkConfiguration, new SdkInitializationListener() {
                            @Override
                            public void onInitializationFinished() {
                                // Consent is applied only after MoPub reports that initialisation
                                // has finished, because setConsent reads MoPub's
                                // PersonalInfoManager. The adapter becomes READY after consent has
                                // been set.
                                setConsent(activity, Tapdaq.getInstance().isConsentGiven(activity));
                                setState(activity, TDAdapterStatus.READY);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                TLog.error(e);
                setState(activity, TDAdapterStatus.FAILED);
            }
        }

    }

    @Override
    protected String getAppId() {
        // Takes the first credential ad unit ID. For example, ["abc", "def"] gives "abc". With no
        // network, no credentials, or an empty or null list, it falls back to the base
        // implementation.
        if (getNetwork() != null && getNetwork().getCredentials() != null) {
            List<String> ids = getNetwork().getCredentials().getAdUnitIDs();
            if (ids != null && !ids.isEmpty()) {
                return ids.get(0);
            }
        }
        return super.getAppId();
    }

    @Override
    public void setConsent(Context context, boolean hasConsent) {
        super.setConsent(context, hasConsent);

        // MoPub consent is changed only when the config reports STATUS.TRUE for GDPR. Any other
        // status leaves MoPub's consent state as it is. Without a PersonalInfoManager nothing is
        // changed.
        if (Tapdaq.getInstance().config().isUserSubjectToGDPR() == STATUS.TRUE) {
            PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
            if (personalInfoManager != null) {
                if (hasConsent) {
                    personalInfoManager.grantConsent();
                } else {
                    personalInfoManager.revokeConsent();
                }
            }
        }
    }

    @Override
    public String getSdkVersion() {
        try {
            // Reads MoPub's static SDK_VERSION field by reflection. For a static field, the
            // argument passed to Field.get is ignored. Any exception is logged and the base
            // version is returned instead.
            Field field = MoPub.class.getDeclaredField("SDK_VERSION");
            return (String) field.get(String.class);
        } catch (Exception e) {
            TLog.error(e);
        }
        return super.getSdkVersion();
    }

    @Override
    public boolean hasCredentials(Context context) {
        // Credentials count as present whenever getAppId, including the base fallback, returns
        // non-null.
        return getAppId() != null;
    }

    @Override
    public boolean hasRequiredActivities(Context context) {
        // Every one of these five MoPub activities must be available. If any single one is
        // missing, the check fails.
        return TDActivityUtil.IsActivityAvailable(context, MoPubActivity.class)
                && TDActivityUtil.IsActivityAvailable(context, MraidActivity.class)
                && TDActivityUtil.IsActivityAvailable(context, MoPubBrowser.class)
                && TDActivityUtil.IsActivityAvailable(context, MraidVideoPlayerActivity.class)
                && TDActivityUtil.IsActivityAvailable(context, RewardedMraidActivity.class);
    }

    @Override
    public boolean canDisplayInterstitial(Context context) {
        return true;
    }

    @Override
    public boolean canDisplayVideo(Context context) {
        return true;
    }

    @Override
    public boolean canDisplayRewardedVideo(Context context) {
        return true;
    }

    @Override
    public boolean isBannerAvailable(Context context, TMAdSize size) {
        // Banner support depends only on MoPubBrowser being available; the requested size is not
        // checked.
        return TDActivityUtil.IsActivityAvailable(context, MoPubBrowser.class);
    }

    @Override
    public boolean isAdReady(Activity activity, TDAdRequest adRequest) {
        boolean ret = false;
        // Type codes as used in getAdUnitId are 0 for banner, 1 for interstitial, 2 for video
        // interstitial and 3 for rewarded video. Banner and any other type leave ret false.
        switch (adRequest.getType()) {
            case 1: //deliberate
            case 2: {
                // interstitial and video interstitial are both MoPubInterstitial
                MoPubInterstitial mopub = getAd(MoPubInterstitial.class, adRequest);
                if (mopub != null && mopub.isReady()) {
                    ret = true;
                }
                break;
            }
            case 3: {
                // Rewarded readiness is asked of MoPub by the device-specific ID that getAdUnitId
                // reads, the one that load and show use.
                ret = MoPubRewardedVideos.hasRewardedVideo(getAdUnitId(activity, adRequest));
                break;
            }
        }
        return ret;
    }

    @Override
    public int getID() {
        return 9;
    }

    @Override
    public String getAdapterVersion() {
        return "7.2.1";
    }

    private String getAdUnitId(Context context, TDAdRequest adRequest) {
        // Passes a null size, so it may only be used for non-banner types. The banner branch reads
        // size.name.
        return getAdUnitId(context, adRequest, null);
    }

    private String getAdUnitId(Context context, TDAdRequest adRequest, TMAdSize size) {
        // Example keys: a phone with type 3 gives "rewarded_video_id_phone". Type 1 gives
        // "interstitial_id_phone_" followed by the orientation string. The rewarded key has no
        // orientation, so it stays the same across rotation. Interstitial keys change with
        // orientation between load and show.
        String orientation = TDDeviceInfo.getDeviceOrientation(context);
        String deviceType = TDDeviceInfo.isTablet(context) ? "tablet" : "phone";

        String key = null;
        switch (adRequest.getType()) {
            case 3:
                key = String.format(Locale.ENGLISH, "rewarded_video_id_%s", deviceType);
                break;
            case 2:
                key = String.format(Locale.ENGLISH, "video_interstitial_id_%s_%s", deviceType, orientation);
                break;
            case 1: {
                key = String.format(Locale.ENGLISH, "interstitial_id_%s_%s", deviceType, orientation);
                break;
            }
            case 0: {
                String banner = null;
                // Maps a Tapdaq size name to the MoPub key suffix. For example, "medium_rect" on a
                // tablet gives "banner_id_tablet_medium". An unrecognised name leaves banner null,
                // and String.format turns that into "banner_id_tablet_null".
                if (size.name.equalsIgnoreCase("standard")) {
                    banner = "standard";
                } else if (size.name.equalsIgnoreCase("medium_rect")) {
                    banner = "medium";
                } else if (size.name.equalsIgnoreCase("leaderboard")) {
                    banner = "leaderboard";
                } else if (size.name.equalsIgnoreCase("skyscraper")) {
                    banner = "skyscraper";
                }

                key = String.format(Locale.ENGLISH, "banner_id_%s_%s", deviceType, banner);
                break;
            }
        }


        // A null map or an absent key gives null. Every load method treats null as a configuration
        // failure and reports a load error instead of calling MoPub.
        if (adRequest.getAdUnitIds() != null && adRequest.getAdUnitIds().containsKey(key)) {
            return (String) adRequest.getAdUnitIds().get(key);
        } else {
            return null;
        }
    }

    @Override
    public ViewGroup loadAd(final Activity activity, final TMAdSize adSize, final TDAdRequest adRequest) {
        // The TapdaqAd is created with a load timeout. The show methods later create fresh
        // TapdaqAds without one.
        TapdaqAd tapdaqAd = new TapdaqAd(getStatsManager(), adRequest, getName()).withTimeout(activity, adRequest);

        String adUnitId = getAdUnitId(activity, adRequest, adSize);
        if (adUnitId != null) {
            MoPubView adView = new MoPubView(activity);
            // Autorefresh is off, so each MoPubView makes one load that is reported through
            // BannerListener.
            adView.setAutorefreshEnabled(false);
            adView.setAdUnitId(adUnitId);
            adView.loadAd();
            adView.setBannerAdListener(new BannerListener(activity, tapdaqAd));
            return adView;
        }

        // A missing banner ID is reported with code 1001, while the other ad types use 1000. In
        // this case null is returned and no view is created.
        TMAdError error = new TMAdError(1001, "Ad config ID missing");
        getAdEventHandler().OnDidFailToLoad(activity, tapdaqAd, adRequest, error);
        return null;
    }

    @Override
    public void destroyBanner(View view) {
        // The base handling runs first, and then a MoPubView is destroyed to release MoPub's
        // resources.
        super.destroyBanner(view);
        if (view instanceof MoPubView) {
            ((MoPubView) view).destroy();
        }
    }

    @Override
    public void loadInterstitial(final Activity activity, final TDAdRequest adRequest) {
        final TapdaqAd tapdaqAd = new TapdaqAd(getStatsManager(), adRequest, getName()).withTimeout(activity, adRequest);
        String adUnitId = getAdUnitId(activity, adRequest);
        if (adUnitId != null) {
            // A new MoPubInterstitial is created for each load. MoPubListener stores it by request
            // on success, so showInterstitial can fetch it later with getAd.
            MoPubInterstitial interstitial = new MoPubInterstitial(activity, adUnitId);
            interstitial.setInterstitialAdListener(new MoPubListener(activity, tapdaqAd));
            interstitial.load();
        } else {
            TMAdError error = new TMAdError(1000, "Failed to load ad");
            getAdEventHandler().OnDidFailToLoad(activity, tapdaqAd, adRequest, error);
        }
    }

    @Override
    public void loadVideo(final Activity activity, final TDAdRequest adRequest) {
        final TapdaqAd tapdaqAd = new TapdaqAd(getStatsManager(), adRequest, getName()).withTimeout(activity, adRequest);
        String adUnitId = getAdUnitId(activity, adRequest);
        if (adUnitId != null) {
            // Video interstitials follow the same path as plain interstitials. Only the key prefix
            // chosen in getAdUnitId differs.
            MoPubInterstitial interstitial = new MoPubInterstitial(activity, adUnitId);
            interstitial.setInterstitialAdListener(new MoPubListener(activity, tapdaqAd));
            interstitial.load();
        } else {
            TMAdError error = new TMAdError(1000, "Failed to load ad");
            getAdEventHandler().OnDidFailToLoad(activity, tapdaqAd, adRequest, error);
        }
    }

    @Override
    public void loadRewardedVideo(final Activity activity, final TDAdRequest adRequest) {
        final TapdaqAd tapdaqAd = new TapdaqAd(getStatsManager(), adRequest, getName()).withTimeout(activity, adRequest);
        String adUnitId = getAdUnitId(activity, adRequest);
        if (adUnitId != null) {
            // If MoPub already holds a rewarded video for this unit, load success is reported at
            // once without a new MoPub request.
            if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
                getAdEventHandler().OnDidLoad(tapdaqAd);
            } else {
                // The pending ad is queued, and the shared listener is registered, before loading.
                // This way the load callback finds the ad in mAdverts.
                mRewardedVideoListener.addAd(activity, tapdaqAd);
                MoPubRewardedVideos.setRewardedVideoListener(mRewardedVideoListener);

                MoPubRewardedVideoManager.RequestParameters parameters;
                // The fourth RequestParameters argument carries the Tapdaq user ID only when
                // forwarding is enabled. Otherwise every argument is null.
                if (Tapdaq.getInstance().config().shouldForwardUserId()) {
                    parameters = new MoPubRewardedVideoManager.RequestParameters(null, null, null, Tapdaq.getInstance().config().getUserId());
                } else {
                    parameters = new MoPubRewardedVideoManager.RequestParameters(null, null, null, null);
                }
                MoPubRewardedVideos.loadRewardedVideo(adUnitId, parameters, new MediationSettings() {});
            }
        } else {
            TMAdError error = new TMAdError(1000, "Failed to load ad");
            getAdEventHandler().OnDidFailToLoad(activity, tapdaqAd, adRequest, error);
        }
    }

    @Override
    public void showInterstitial(Activity activity, TDAdRequest adRequest) {
        TapdaqAd tapdaqAd = new TapdaqAd(getStatsManager(), adRequest, getName());
        // isAdReady looks up the stored MoPubInterstitial and checks that it is ready. So when it
        // returns true, getAd below returns a non-null object.
        if (isAdReady(activity, adRequest)) {
            MoPubInterstitial interstitial = getAd(MoPubInterstitial.class, adRequest);
            // Replaces the load-time listener with one bound to the show-time activity and
            // TapdaqAd. Display, click and close events then report against this show.
            interstitial.setInterstitialAdListener(new MoPubListener(activity, tapdaqAd));
            interstitial.show();
        } else {
            getAdEventHandler().OnDidFailToDisplay(tapdaqAd, new TMAdError(1020, "No Ad loaded"));
        }
    }

    @Override
    public void showVideo(Activity activity, TDAdRequest adRequest) {
        TapdaqAd tapdaqAd = new TapdaqAd(getStatsManager(), adRequest, getName());
        if (isAdReady(activity, adRequest)) {
            MoPubInterstitial interstitial = getAd(MoPubInterstitial.class, adRequest);
            interstitial.setInterstitialAdListener(new MoPubListener(activity, tapdaqAd));
            interstitial.show();
        } else {
            getAdEventHandler().OnDidFailToDisplay(tapdaqAd, new TMAdError(1020, "No Ad loaded"));
        }
    }

    @Override
    public void showRewardedVideo(Activity activity, TDAdRequest adRequest) {
        // The base showRewardedVideo runs before MoPub is asked whether it has a video for the
        // unit.
        super.showRewardedVideo(activity, adRequest);
        TapdaqAd tapdaqAd = new TapdaqAd(getStatsManager(), adRequest, getName());
        String adUnitId = getAdUnitId(activity, adRequest);
        if (MoPubRewardedVideos.hasRewardedVideo(adUnitId)) {
            // The show-time TapdaqAd is queued before showing, so the started, click, complete and
            // close callbacks reach it. A successful load has already cleared the load-time
            // entries.
            mRewardedVideoListener.addAd(activity, tapdaqAd);
            MoPubRewardedVideos.setRewardedVideoListener(mRewardedVideoListener);
            MoPubRewardedVideos.showRewardedVideo(adUnitId);
        } else {
            getAdEventHandler().OnDidFailToDisplay(tapdaqAd, new TMAdError(1020, "No Ad loaded"));
        }
    }

    /**
     * Reports one MoPubView's load outcome and clicks for a single TapdaqAd. The activity is kept
     * only until the load succeeds or fails.
     */
    private class BannerListener implements MoPubView.BannerAdListener {

        private Activity mActivity;
        private TapdaqAd mAdvert;

        BannerListener(Activity activity, TapdaqAd advert) {
            this.mActivity = activity;
            this.mAdvert = advert;
        }

        @Override
        public void onBannerLoaded(MoPubView banner) {
            TLog.debug("onBannerLoaded");
            getAdEventHandler().OnDidLoad(mAdvert);
            // The activity is dropped once the load is reported. Later clicks only need mAdvert.
            mActivity = null;
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            TLog.debug("onBannerFailed");
            // MoPub failures use code 18000, with the MoPubErrorCode name as the message.
            TMAdError error = new TMAdError(18000, errorCode.name());
            getAdEventHandler().OnDidFailToLoad(mActivity, mAdvert, mAdvert.getAdRequest(), error);
            mActivity = null;
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
            TLog.debug("onBannerClicked");
            getAdEventHandler().OnDidClick(mAdvert);
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
            TLog.debug("onBannerExpanded");
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
            TLog.debug("onBannerCollapsed");
        }
    }

    /**
     * One instance is created per load and another per show. The load instance clears mActivity
     * after its outcome, while the show instance keeps it for the display and close events.
     */
    private class MoPubListener implements MoPubInterstitial.InterstitialAdListener {
        private Activity mActivity;
        private TapdaqAd mAdvert;

        MoPubListener(Activity activity, TapdaqAd advert) {
            this.mActivity = activity;
            this.mAdvert = advert;
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            // The interstitial is stored under its request before OnDidLoad, so a show triggered
            // by that event already finds it.
            storeAd(interstitial, mAdvert.getAdRequest());
            getAdEventHandler().OnDidLoad(mAdvert);
            mActivity = null;
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            TMAdError error = new TMAdError(18000, errorCode.name());
            getAdEventHandler().OnDidFailToLoad(mActivity, mAdvert, mAdvert.getAdRequest(), error);
            mActivity = null;
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            // The activity here comes from the show-time listener that showInterstitial or
            // showVideo installed.
            getAdEventHandler().OnDidDisplay(mActivity, mAdvert);
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            getAdEventHandler().OnDidClick(mAdvert);
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            // Destroying and removing the ad makes isAdReady false for this request afterwards.
            // Close is reported last.
            interstitial.destroy();
            removeAd(mAdvert.getAdRequest());
            getAdEventHandler().OnDidClose(mActivity, mAdvert);
            mActivity = null;
        }
    }

    /**
     * Because one instance serves all rewarded units, mActivity holds the activity from the most
     * recent addAd call. Each callback notifies every queued TapdaqAd.
     */
    private class RewardedVideoListener implements MoPubRewardedVideoListener {

        private Activity mActivity;
        private List<TapdaqAd> mAdverts = new ArrayList<>();

        void addAd(Activity activity, TapdaqAd advert) {
            mActivity = activity;
            mAdverts.add(advert);
        }

        @Override
        public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onRewardedVideoLoadSuccess - %s", getName(), adUnitId));
            // The loop runs over a copy so that a handler calling addAd during the loop does not
            // break iteration. The adUnitId is only logged, so every pending ad is notified
            // whichever unit loaded.
            for (TapdaqAd advert : new ArrayList<>(mAdverts)) {
                getAdEventHandler().OnDidLoad(advert);
            }
            // The queue is emptied after a load outcome. A later show therefore queues only its
            // own TapdaqAd.
            mAdverts.clear();
            mActivity = null;
        }

        @Override
        public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onRewardedVideoLoadFailure - %s - %s", getName(), adUnitId, errorCode.name()));
            TMAdError error = new TMAdError(18000, errorCode.name());
            // Each pending ad gets the same 18000 error, reported against the last activity passed
            // to addAd.
            for (TapdaqAd advert : new ArrayList<>(mAdverts)) {
                getAdEventHandler().OnDidFailToLoad(mActivity, advert, advert.getAdRequest(), error);
            }
            mAdverts.clear();
            mActivity = null;
        }

        @Override
        public void onRewardedVideoStarted(@NonNull String adUnitId) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onRewardedVideoStarted - %s", getName(), adUnitId));

            // Start does not clear the queue, because the clicked, completed and closed callbacks
            // still need these ads.
            for (TapdaqAd advert : new ArrayList<>(mAdverts)) {
                getAdEventHandler().OnDidDisplay(mActivity, advert);
            }
        }

        @Override
        public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onRewardedVideoPlaybackError - %s - %s", getName(), adUnitId, errorCode.name()));
            for (TapdaqAd advert : new ArrayList<>(mAdverts)) {
                // Playback errors use errorCode.toString() as the message, where load failures use
                // name(). The queue is kept.
                getAdEventHandler().OnDidFailToDisplay(advert, new TMAdError(18000, errorCode.toString()));
            }
        }

        @Override
        public void onRewardedVideoClicked(@NonNull String adUnitId) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onRewardedVideoClicked - %s", getName(), adUnitId));
            for (TapdaqAd advert : new ArrayList<>(mAdverts)) {
                getAdEventHandler().OnDidClick(advert);
            }
        }

        @Override
        public void onRewardedVideoClosed(@NonNull String adUnitId) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onRewardedVideoClosed - %s", getName(), adUnitId));
            // The activity is copied to a local variable before the loop, and the fields are
            // cleared only after every close event has been sent.
            Activity activity = mActivity;
            for (TapdaqAd advert : new ArrayList<>(mAdverts)) {
                getAdEventHandler().OnDidClose(activity, advert);
            }
            mAdverts.clear();
            mActivity = null;
        }

        @Override
        public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
            TLog.debug(String.format(Locale.ENGLISH, "%s - onRewardedVideoCompleted - %s", getName(), adUnitIds.toArray()));
            for (TapdaqAd advert : new ArrayList<>(mAdverts)) {
                getAdEventHandler().OnVideoComplete(advert);
                // For each pending ad, OnVideoComplete comes first and then OnRewardVerified. The
                // verified flag is taken from MoPub's reward.isSuccessful().
                getAdEventHandler().OnRewardVerified(mActivity, advert, reward.isSuccessful());
            }
        }
    }
}
