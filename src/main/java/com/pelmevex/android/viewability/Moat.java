/*
 * Drives Moat viewability tracking for one AdViewActivity. startMoatAnalytics decides once whether
 * tracking is on, from a flag and the platform level, and starts the Moat SDK; every other method
 * does nothing while it is off. A shared, lazily created MoatFactory builds a web tracker for the
 * activity's WebView and a native video tracker. The video tracker must be created before
 * trackVideoAd and videoComplete use it, and trackVideoAd reports at most once per instance.
 */
package com.pelmevex.android.viewability;

import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.player.PelmeVexVideoView;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.workflow.AdState;
import com.moat.analytics.mobile.mbrx.MoatAdEvent;
import com.moat.analytics.mobile.mbrx.MoatAdEventType;
import com.moat.analytics.mobile.mbrx.MoatAnalytics;
import com.moat.analytics.mobile.mbrx.MoatFactory;
import com.moat.analytics.mobile.mbrx.MoatOptions;
import com.moat.analytics.mobile.mbrx.NativeVideoTracker;
import com.moat.analytics.mobile.mbrx.WebAdTracker;

import java.util.HashMap;

public class Moat {

    private boolean isEnabled;
    private AdViewActivity adViewActivity;
    private MoatFactory moatFactory;
    private WebAdTracker adTracker;
    private NativeVideoTracker moatVideoTracker;
    private boolean videoStarted;

    public static boolean isMoatEnabled(boolean isMoatEnabledFlag) {
        // Moat is used only on Jelly Bean or later and only when the caller's flag is true.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) && isMoatEnabledFlag;
    }

    public Moat(AdViewActivity adViewActivity) {
        this.adViewActivity = adViewActivity;
    }

    private static boolean canUseGPS() {
        try {
            // Checks only whether Google Play services' advertising ID class is present on the
            // classpath; nothing is loaded from it.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (Exception ex) {
            Log.d("PELMEVEX SDK", "Please add com.google.android.gms:play-services-ads:9.6.1 to dependencies");
            return false;
        }
    }

    public void startMoatAnalytics(boolean moatEnabledFlag) {
        this.isEnabled = isMoatEnabled(moatEnabledFlag);
        if(this.isEnabled) {
            Loggy.adViewGroup("Starting Moat");

            // If the app reports isMBCD or Play services is missing, Moat is started with
            // advertising ID collection and location services turned off.
            if(App.getInstance().isMBCD() || !canUseGPS()) {
                MoatOptions options = new MoatOptions();
                options.disableAdIdCollection = true;
                options.disableLocationServices = true;
                MoatAnalytics.getInstance().start(options, adViewActivity.getApplication());
            } else {
                MoatAnalytics.getInstance().start(adViewActivity.getApplication());
            }
        }
    }

    public void startWebTracking() {
        if (this.isEnabled) {
            if (moatFactory == null) {
                moatFactory = MoatFactory.create();
            }
            // A new web tracker replaces any earlier one each time this is called; stopAdTracker
            // stops only the latest.
            adTracker = moatFactory.createWebAdTracker(adViewActivity.getWebView());
            Loggy.adViewGroup("startWebTracking");
            adTracker.startTracking();
        }
    }

    public void createVideoTracker() {
        if (this.isEnabled) {
            if (moatFactory == null) {
                moatFactory = MoatFactory.create();
            }
            // Needs to run before trackVideoAd and videoComplete, because both use
            // moatVideoTracker directly.
            moatVideoTracker = moatFactory.createNativeVideoTracker("mediabrixinappvideolegonative42830163564");
        }
    }

    public void trackVideoAd(AdState adState, MediaPlayer mediaPlayer, PelmeVexVideoView pelmeVexVideoView) {
        // Stays empty if reading the ad state fails before the code is reached.
        String code = "";
        if(isEnabled && !videoStarted) {
            String creativeId = null;
            String orderId = null;
            String lineItemId = null;
            String adId = null;
            String zone = null;
            try {
                creativeId = adState.getCreativeId();
                orderId = adState.getOrderId();
                lineItemId = adState.getLineItemId();
                adId = adState.getAdId();
                zone = adState.getZone();
                code = adState.getCode();
            } catch (Exception e) {
                // Fall back to defaults for the values that could not be read
                if (creativeId == null) {
                    creativeId = "0";
                }
                if (orderId == null) {
                    orderId = "0";
                }
                if (lineItemId == null) {
                    lineItemId = "0";
                }
                if (adId == null) {
                    adId = "0";
                }
                if (zone == null) {
                    zone = "";
                }
            }

            HashMap<String, String> trackingIds = new HashMap<String, String>();
            trackingIds.put("level1", adId);
            trackingIds.put("level2", orderId);
            trackingIds.put("level3", lineItemId);
            trackingIds.put("level4", creativeId);
            trackingIds.put("slicer1", code);
            trackingIds.put("slicer2", zone);
            // Set before tracking starts, so a later call for the same instance reports nothing.
            videoStarted = true;
            moatVideoTracker.trackVideoAd(trackingIds, mediaPlayer, pelmeVexVideoView);
        }
    }

    public void videoComplete() {
        if (isEnabled) {
            MoatAdEvent finishedEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE);
            // The completion event is sent before tracking stops, so Moat records completion for
            // this video.
            moatVideoTracker.dispatchEvent(finishedEvent);
            moatVideoTracker.stopTracking();
        }
    }

    public void stopAdTracker() {
        if (isEnabled) {
            if (adTracker != null) {
                adTracker.stopTracking();
            }
        }
    }
}
