// Stand-in for Moat's viewability SDK (mbrx build): tracks a native video player.
package com.moat.analytics.mobile.mbrx;

import android.media.MediaPlayer;
import android.view.View;

import java.util.Map;

public class NativeVideoTracker
{
    private final String partnerCode;

    NativeVideoTracker(String partnerCode)
    {
        this.partnerCode = partnerCode;
    }

    /**
     * This stub always gives true and ignores the player and view, while Moat's gives whether
     * tracking began.
     */
    public boolean trackVideoAd(Map<String, String> adIds, MediaPlayer player, View view)
    {
        MoatAnalytics.record("video start", partnerCode + " " + adIds);
        return true;
    }

    public void dispatchEvent(MoatAdEvent event)
    {
        MoatAnalytics.record("video event", event.type.name());
    }

    public void stopTracking()
    {
        MoatAnalytics.record("video stop", partnerCode);
    }
}
