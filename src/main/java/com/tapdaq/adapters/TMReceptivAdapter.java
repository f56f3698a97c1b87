/*
 * Connects the mediation framework's video and rewarded-video requests to PelmevexAPI through one
 * AdListener instance. initialise creates that listener and passes it to the SDK together with the
 * base URL and app id, so initialise must run before any load or show. Each load or show first
 * rebinds the listener to the current activity, advert and caller listener with setData, then
 * calls the SDK. SDK callbacks update the two ready flags that isAdReady reads, and post events to
 * the ad event handler on the UI thread. The bound data is cleared after start, close or
 * unavailability.
 */
package com.tapdaq.adapters;

import android.app.Activity;
import android.content.Context;

import com.pelmevex.android.BuildConfig;
import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.core.ClickOutActivity;
import com.tapdaq.sdk.adnetworks.TDAdRequest;
import com.tapdaq.sdk.adnetworks.TapdaqAd;
import com.tapdaq.sdk.common.TDAdapterStatus;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.common.TMAdapter;
import com.tapdaq.sdk.helpers.TDActivityUtil;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.listeners.TMAdListenerBase;
import com.tapdaq.sdk.model.config.TDNetwork;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Adapter over the Pelmevex SDK for video and rewarded video. One shared AdListener serves every
 * load and show, so only one request is tracked at a time.
 */
public class TMReceptivAdapter extends TMAdapter
{
    /**
     * Set true by onAdReady for a type 2 advert and false by onAdClosed. It starts false by
     * default, and isAdReady returns it for video requests.
     */
    private boolean mIsVideoReady;
    private boolean mIsRewardedVideoReady = false;
    /**
     * Created only inside initialise's waiting-state branch. Every load and show dereferences it,
     * so they depend on initialise having taken that branch first.
     */
    private AdListener mAdListener;

    @Override
    public boolean canDisplayRewardedVideo(Context ctx)
    {
        return true;
    }

    @Override
    public boolean canDisplayVideo(Context ctx)
    {
        return true;
    }

    @Override
    public String getAdapterVersion()
    {
        return "7.2.1";
    }

    @Override
    public String getSdkVersion()
    {
        // Version is read reflectively from the Pelmevex SDK's BuildConfig
        try
        {
            Field field = BuildConfig.class.getDeclaredField("VERSION_NAME");
            return (String) field.get(String.class);
        }
        catch(Exception e)
        {
            // Any failure, such as the field being absent or not holding a String, is logged and
            // the base class value is returned instead.
            TLog.error(e);
            return super.getSdkVersion();
        }
    }

    @Override
    public int getID()
    {
        return 10;
    }

    @Override
    public void initialise(Activity activity, TDNetwork network)
    {
        super.initialise(activity, network);

        // The SDK is set up only while the base class reports a waiting state. The adapter is not
        // marked READY here but later, in AdListener.onStarted.
        if(isWaitingState())
        {
            PelmevexAPI.setDebug(TLog.isDebugEnabled());
            PelmevexAPI.getInstance().onResume(activity);
            // The listener must exist before initialize, because the SDK receives it there as its
            // event sink and it is reused for every later request.
            mAdListener = new AdListener(activity);
            PelmevexAPI.getInstance().initialize(activity, getBaseUrl(), getAppId(), mAdListener);
        }
    }

    private String getBaseUrl ()
    {
        // Every link in the chain is null-checked. A missing network, credentials object or
        // base_url entry yields null, which makes hasCredentials return false.
        if ((getNetwork() != null) && (getNetwork().getCredentials() != null) && (getNetwork().getCredentials().getCredentialsString("base_url") != null))
        {
            return getNetwork().getCredentials().getCredentialsString("base_url");
        }
        return null;
    }

    @Override
    public boolean hasCredentials(Context ctx)
    {
        // Both values are required, because initialise passes both to the SDK.
        return getAppId() != null && getBaseUrl() != null;
    }

    @Override
    public boolean hasRequiredActivities(Context ctx)
    {
        // Both Pelmevex activities must be declared in the manifest, or show cannot open the ad.
        return TDActivityUtil.IsActivityAvailable(ctx, AdViewActivity.class) && TDActivityUtil.IsActivityAvailable(ctx, ClickOutActivity.class);
    }

    @Override
    public boolean isAdReady(Activity activity, TDAdRequest adRequest)
    {
        // 2 = video, 3 = rewarded video
        switch (adRequest.getType())
        {
            case 2:
                return mIsVideoReady;
            case 3:
                return mIsRewardedVideoReady;
            // Any other request type, for example a banner, is reported as not ready.
            default:
                return false;
        }
    }

    @Override
    public void loadVideo(Activity activity, TDAdRequest tdAdRequest)
    {
        // Only loads attach a timeout to the advert; the show paths build theirs without one.
        TapdaqAd tapdaqAd = new TapdaqAd(getStatsManager(), tdAdRequest, getName()).withTimeout(activity, tdAdRequest);

        // A missing ad unit id fails at once with code 1001. The SDK is not called, and the
        // listener keeps whatever data it had from an earlier request.
        if(tdAdRequest.getAdUnitId() != null)
        {
            PelmevexAPI.getInstance().onResume(activity);
            // setData must come before load, because the SDK callbacks read the advert bound here.
            // This step also gives the advert the caller's listener.
            mAdListener.setData(activity, tapdaqAd, tdAdRequest.getListener());
            PelmevexAPI.getInstance().load(activity, tdAdRequest.getAdUnitId());
        }
        else
        {
            TMAdError error = new TMAdError(1001, "Ad config ID missing");
            getAdEventHandler().OnDidFailToLoad(activity, tapdaqAd, tdAdRequest, error);
        }
    }

    @Override
    public void loadRewardedVideo(Activity activity, TDAdRequest tdAdRequest)
    {
        TapdaqAd tapdaqAd = new TapdaqAd(getStatsManager(), tdAdRequest, getName()).withTimeout(activity, tdAdRequest);

        if(tdAdRequest.getAdUnitId() != null)
        {
            PelmevexAPI.getInstance().onResume(activity);
            // Same path as loadVideo. Callbacks tell video from rewarded video only by the advert
            // type, which is taken from the request.
            mAdListener.setData(activity, tapdaqAd, tdAdRequest.getListener());
            PelmevexAPI.getInstance().load(activity, tdAdRequest.getAdUnitId());
        }
        else
        {
            TMAdError error = new TMAdError(1001, "Ad config ID missing");
            getAdEventHandler().OnDidFailToLoad(activity, tapdaqAd, tdAdRequest, error);
        }
    }

    @Override
    public void showVideo(Activity activity, TDAdRequest tdAdRequest)
    {
        TapdaqAd tapdaqAd = new TapdaqAd(getStatsManager(), tdAdRequest, getName());

        // Readiness comes from the flags set in onAdReady. When not ready, display fails with code
        // 1020 and the SDK is never asked to show.
        if(isAdReady(activity, tdAdRequest))
        {
            PelmevexAPI.getInstance().onResume(activity);
            mAdListener.setData(activity, tapdaqAd, tdAdRequest.getListener());
            PelmevexAPI.getInstance().show(activity, tdAdRequest.getAdUnitId());
        }
        else
        {
            getAdEventHandler().OnDidFailToDisplay(tapdaqAd, new TMAdError(1020, "No Ad loaded"));
        }
    }

    @Override
    public void showRewardedVideo(Activity activity, TDAdRequest tdAdRequest)
    {
        super.showRewardedVideo(activity, tdAdRequest);

        TapdaqAd tapdaqAd = new TapdaqAd(getStatsManager(), tdAdRequest, getName());

        // Checks mIsRewardedVideoReady through isAdReady. It is false until onAdReady has run for
        // a type 3 advert.
        if(isAdReady(activity, tdAdRequest))
        {
            PelmevexAPI.getInstance().onResume(activity);
            mAdListener.setData(activity, tapdaqAd, tdAdRequest.getListener());
            PelmevexAPI.getInstance().show(activity, tdAdRequest.getAdUnitId());
        }
        else
        {
            getAdEventHandler().OnDidFailToDisplay(tapdaqAd, new TMAdError(1020, "No Ad loaded"));
        }
    }

    @Override
    public void onResume(Context ctx)
    {
        super.onResume(ctx);
        // Forwards activity lifecycle changes to the SDK after the base class has handled them.
        PelmevexAPI.getInstance().onResume(ctx);
    }

    @Override
    public void onPause(Context ctx)
    {
        super.onPause(ctx);
        PelmevexAPI.getInstance().onPause(ctx);
    }

    /**
     * The single listener for all SDK events. Its fields describe whichever request was bound most
     * recently through setData, and destroy nulls them.
     */
    private class AdListener implements IAdEventsListener
    {
        private Activity mActivity;
        private TapdaqAd mAdvert;
        /**
         * Reset by setData and set on the UI thread by onAdRewardConfirmation. The close runnable
         * reads it to decide whether a failed reward must be reported.
         */
        private boolean mHasRewardedUser = false;

        AdListener(Activity activity)
        {
            mActivity = activity;
        }

        void setData(Activity activity, TapdaqAd tapdaqAd, TMAdListenerBase listener)
        {
            mActivity = activity;
            mAdvert = tapdaqAd;
            mHasRewardedUser = false;
            mAdvert.setAdListener(listener);
        }

        /**
         * After this runs, callbacks see a null activity and skip forwarding until the next
         * setData.
         */
        void destroy()
        {
            mActivity = null;
            mAdvert = null;
        }

        @Override
        public void onStarted(String adTag)
        {
            TLog.debug(String.format(Locale.ENGLISH," %s - onStarted: %s", getName(), adTag));

            // Treated as completion of SDK start-up. The adapter moves to READY from waiting,
            // failed or timeout; any other status is left as is.
            if(isWaitingState() || (getStatus() == TDAdapterStatus.FAILED) || (getStatus() == TDAdapterStatus.TIMEOUT))
            {
                setState(mActivity, TDAdapterStatus.READY);
            }
            // Drops the activity captured at initialise, so it is not held once start-up is done.
            destroy();
        }

        @Override
        public void onAdRewardConfirmation(String adTag)
        {
            TLog.debug(String.format(Locale.ENGLISH," %s - onAdRewardConfirmation: %s", getName(), adTag));
            // Kept for the posted runnable, which may run after a close has called destroy().
            final Activity activity = mActivity;
            final TapdaqAd advert = mAdvert;
            if (activity != null)
            {
                // Reward confirmations are forwarded only for rewarded adverts (type 3). For plain
                // video they are ignored.
                if(advert.getType() == 3)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runnables posted to the UI thread run in order, so a confirmation
                            // that arrives before the close is recorded before the close runnable
                            // checks this flag.
                            mHasRewardedUser = true;
                            getAdEventHandler().OnRewardVerified(activity, advert, true);
                        }
                    });
                }
            }
        }

        @Override
        public void onAdClosed(String adTag)
        {
            TLog.debug(String.format(Locale.ENGLISH," %s - onAdClosed: %s", getName(), adTag));

            final TapdaqAd advert = mAdvert;
            // Clears the ready flag for the advert's type, so isAdReady reports false until the
            // next onAdReady.
            switch (advert.getType())
            {
                case 2:
                    mIsVideoReady = false;
                    break;
                case 3:
                    mIsRewardedVideoReady = false;
                    break;
            }

            // The activity and advert are captured before destroy clears the fields, so the posted
            // runnable still has them.
            final Activity activity = mActivity;
            if (activity != null)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For a rewarded advert closed without confirmation, the handler gets
                        // OnRewardVerified(false) and then OnDidClose. A video advert gets only
                        // OnDidClose.
                        if (!mHasRewardedUser && advert.getType() == 3)
                        {
                            getAdEventHandler().OnRewardVerified(activity, advert, false);
                        }
                        getAdEventHandler().OnDidClose(activity, advert);
                    }
                });
            }
            // Safe to clear at this point because the runnable already holds its own copies of the
            // activity and advert.
            destroy();
        }

        @Override
        public void onAdReady(String adTag)
        {
            TLog.debug(String.format(Locale.ENGLISH," %s - onAdReady: %s", getName(), adTag));

            // Marks the advert's type as ready. The listener is not cleared here; the bound data
            // stays until a show rebinds it.
            final TapdaqAd advert = mAdvert;
            switch (advert.getType())
            {
                case 2:
                    mIsVideoReady = true;
                    break;
                case 3:
                    mIsRewardedVideoReady = true;
                    break;
            }

            if (mActivity != null)
            {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAdEventHandler().OnDidLoad(advert);
                    }
                });
            }
        }

        @Override
        public void onAdUnavailable(String adTag)
        {
            TLog.debug(String.format(Locale.ENGLISH," %s - onAdUnavailable: %s", getName(), adTag));

            // Every unavailability maps to code 19000, whatever the tag.
            final TMAdError error = new TMAdError(19000, "Failed to load ad");

            final Activity activity = mActivity;
            final TapdaqAd advert = mAdvert;
            if (activity != null)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAdEventHandler().OnDidFailToLoad(activity, advert, advert.getAdRequest(), error);
                    }
                });
            }
            // A failed load ends the request, so the listener's bound data is cleared.
            destroy();
        }

        @Override
        public void onAdShown(String adTag)
        {
            TLog.debug(String.format(Locale.ENGLISH," %s - onAdShown: %s", getName(), adTag));

            final Activity activity = mActivity;
            // The listener is not cleared on display, so the later close still finds the activity
            // and advert.
            final TapdaqAd advert = mAdvert;
            if (activity != null)
            {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAdEventHandler().OnDidDisplay(activity, advert);
                    }
                });
            }
        }

        @Override
        public void onAdClicked(String adTag)
        {
            TLog.debug(String.format(Locale.ENGLISH," %s - onAdClicked: %s", getName(), adTag));

            // Clicks do not change readiness or the bound data; they are only forwarded.
            final TapdaqAd advert = mAdvert;
            if (mActivity != null)
            {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getAdEventHandler().OnDidClick(advert);
                    }
                });
            }
        }
    }
}
