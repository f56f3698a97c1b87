/*
 * Connects video and rewarded-video requests to the CysaRel SDK. initialise runs CysaRel.init on
 * the UI thread, turns off automatic loading and marks the adapter READY. Loads call
 * requestCysaRel and shows call presentPlayableAD, each with a new ZPlayListener that holds only
 * that call's activity and advert. Readiness is asked of the SDK for each ad unit id through
 * canPresentAd rather than tracked in local flags. The listener forwards SDK callbacks to the ad
 * event handler and drops its activity after the load-ending or close events.
 */
package com.tapdaq.adapters;

import android.app.Activity;
import android.content.Context;

import com.cysarel.PlayLoadingListener;
import com.cysarel.PlayPreloadingListener;
import com.cysarel.CysaRel;
import com.cysarel.constants.BusinessConstants;
import com.tapdaq.sdk.adnetworks.TDAdRequest;
import com.tapdaq.sdk.adnetworks.TapdaqAd;
import com.tapdaq.sdk.common.TDAdapterStatus;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.common.TMAdapter;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.model.config.TDNetwork;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Adapter over the ZPlay CysaRel SDK. Each load and show gets its own listener, so requests do
 * not share state.
 */
public class TMZPlayAdapter extends TMAdapter
{
    @Override
    public void initialise(final Activity activity, TDNetwork network)
    {
        super.initialise(activity, network);

        if(isWaitingState())
        {
            // Both init and the READY transition run inside this runnable. The adapter becomes
            // ready right after init and does not wait for any SDK callback.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    CysaRel.init(activity, getAppId());
                    // With automatic loading off, the SDK fetches ads only when loadVideo or
                    // loadRewardedVideo calls requestCysaRel.
                    CysaRel.getInstance().setAutoLoadAd(false);
                    setState(activity, TDAdapterStatus.READY);
                }
            });
        }
    }

    @Override
    public String getSdkVersion()
    {
        // Version is read reflectively from the ZPlay SDK's constants
        try
        {
            Field field = BusinessConstants.class.getDeclaredField("VERSION");
            return (String) field.get(String.class);
        }
        catch(Exception e)
        {
            TLog.error(e);
            return super.getSdkVersion();
        }
    }

    @Override
    public boolean hasCredentials(Context ctx)
    {
        // Only the app id is required, since init takes nothing else.
        return getAppId() != null;
    }

    @Override
    public String getAdapterVersion()
    {
        return "7.2.1";
    }

    @Override
    public int getID()
    {
        return 15;
    }

    @Override
    public boolean canDisplayVideo(Context context)
    {
        // Video can be shown only once the base class considers the adapter initialised.
        return isInitialised(context);
    }

    @Override
    public boolean canDisplayRewardedVideo(Context context)
    {
        return isInitialised(context);
    }

    @Override
    public boolean isAdReady(Activity activity, TDAdRequest adRequest)
    {
        // 2 = video, 3 = rewarded video
        switch (adRequest.getType())
        {
            case 2:
                // Video and rewarded video use the same query. Readiness is held per ad unit id by
                // the SDK.
                return CysaRel.getInstance().canPresentAd(adRequest.getAdUnitId());
            case 3:
                return CysaRel.getInstance().canPresentAd(adRequest.getAdUnitId());
            default:
                return false;
        }
    }

    @Override
    public void loadVideo(Activity activity, TDAdRequest tdAdRequest)
    {
        super.loadVideo(activity, tdAdRequest);

        TapdaqAd tapdaqAd = new TapdaqAd(getStatsManager(), tdAdRequest, getName()).withTimeout(activity, tdAdRequest);

        // A missing ad unit id fails at once with code 1000, and no request reaches the SDK.
        if(tdAdRequest.getAdUnitId() != null)
        {
            // Each request gets its own listener, so loads for different ad units report to their
            // own adverts.
            CysaRel.getInstance().requestCysaRel(tdAdRequest.getAdUnitId(), new ZPlayListener(activity, tapdaqAd));
        }
        else
        {
            TMAdError error = new TMAdError(1000, "Failed to load ad");
            getAdEventHandler().OnDidFailToLoad(activity, tapdaqAd, tdAdRequest, error);
        }
    }

    @Override
    public void loadRewardedVideo(Activity activity, TDAdRequest tdAdRequest)
    {
        super.loadRewardedVideo(activity, tdAdRequest);

        TapdaqAd tapdaqAd = new TapdaqAd(getStatsManager(), tdAdRequest, getName()).withTimeout(activity, tdAdRequest);

        if(tdAdRequest.getAdUnitId() != null)
        {
            CysaRel.getInstance().requestCysaRel(tdAdRequest.getAdUnitId(), new ZPlayListener(activity, tapdaqAd));
        }
        else
        {
            TMAdError error = new TMAdError(1000, "Failed to load ad");
            getAdEventHandler().OnDidFailToLoad(activity, tapdaqAd, tdAdRequest, error);
        }
    }

    @Override
    public void showVideo(Activity activity, TDAdRequest tdAdRequest)
    {
        super.showVideo(activity, tdAdRequest);

        TapdaqAd tapdaqAd = new TapdaqAd(getStatsManager(), tdAdRequest, getName());

        // Queries the SDK directly instead of going through isAdReady; for types 2 and 3 the
        // result is the same.
        if(CysaRel.getInstance().canPresentAd(tdAdRequest.getAdUnitId()))
        {
            CysaRel.getInstance().presentPlayableAD(tdAdRequest.getAdUnitId(), new ZPlayListener(activity, tapdaqAd));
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

        if(CysaRel.getInstance().canPresentAd(tdAdRequest.getAdUnitId()))
        {
            CysaRel.getInstance().presentPlayableAD(tdAdRequest.getAdUnitId(), new ZPlayListener(activity, tapdaqAd));
        }
        else
        {
            getAdEventHandler().OnDidFailToDisplay(tapdaqAd, new TMAdError(1020, "No Ad loaded"));
        }
    }

    /**
     * Serves either the load phase or the show phase of one call, depending on which SDK method
     * received it.
     */
    private class ZPlayListener implements PlayPreloadingListener, PlayLoadingListener
    {
        private Activity mActivity;
        private TapdaqAd mAdvert;
        /**
         * Tracks only this instance's reward, so one show cannot affect another show's close
         * handling.
         */
        private boolean mHasRewardedUser = false;

        ZPlayListener(Activity activity, TapdaqAd tapdaqAd)
        {
            mActivity = activity;
            mAdvert = tapdaqAd;
        }

        @Override
        public void onLoadFinished()
        {
            TLog.debug(String.format(Locale.ENGLISH,"%s - onLoadFinished", getName()));
            getAdEventHandler().OnDidLoad(mAdvert);
            // The activity is dropped once loading ends, and the advert is kept.
            mActivity = null;
        }

        @Override
        public void onLoadFailed(int code, String message)
        {
            TLog.debug(String.format(Locale.ENGLISH,"%s - onLoadFailed", getName()));
            TMAdError error = new TMAdError(code, message);
            getAdEventHandler().OnDidFailToLoad(mActivity, mAdvert, mAdvert.getAdRequest(), error);
            mActivity = null;
        }

        @Override
        public void onVideoStart()
        {
            TLog.debug(String.format(Locale.ENGLISH,"%s - onVideoStart", getName()));
            // The display event uses the activity captured when the show began.
            getAdEventHandler().OnDidDisplay(mActivity, mAdvert);
        }

        @Override
        public void onVideoFinished() {
            TLog.debug(String.format(Locale.ENGLISH,"%s - onVideoFinished", getName()));
            getAdEventHandler().OnVideoComplete(mAdvert);
        }

        @Override
        public void cysaRelIncentive() {
            TLog.debug(String.format(Locale.ENGLISH,"%s - cysaRelIncentive", getName()));
            // Set before forwarding so that onAdClosed sees it and skips the failed-reward report.
            mHasRewardedUser = true;
            getAdEventHandler().OnRewardVerified(mActivity, mAdvert, true);
        }

        @Override
        public void onLandingPageInstallBtnClicked() {
            TLog.debug(String.format(Locale.ENGLISH,"%s - onLandingPageInstallBtnClicked", getName()));
            getAdEventHandler().OnDidClick(mAdvert);
        }

        @Override
        public void onAdClosed()
        {
            TLog.debug(String.format(Locale.ENGLISH,"%s - onAdClosed", getName()));
            // For a rewarded advert (type 3) closed before any incentive, OnRewardVerified(false)
            // is sent ahead of OnDidClose. A video advert sends only the close.
            if (!mHasRewardedUser && mAdvert.getType() == 3)
            {
                getAdEventHandler().OnRewardVerified(mActivity, mAdvert, false);
            }
            getAdEventHandler().OnDidClose(mActivity, mAdvert);
            mActivity = null;
        }

        @Override
        public void onAdsError(int code, String message)
        {
            TLog.debug(String.format(Locale.ENGLISH,"%s - onAdsError", getName()));
            // An error during display is raised with the SDK's own code and message, then the
            // activity is released.
            getAdEventHandler().OnDidFailToDisplay(mAdvert, new TMAdError(code, message));
            // After an error the activity is released, so any later callback on this listener
            // passes a null activity.
            mActivity = null;
        }
    }
}
