// Stand-in for the MoPub SDK (its base needs libraries that are not served); not MoPub's code.
// Rewarded videos by ad unit, with one listener for all: load and show answer on the main
// thread; a shown video is gone.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MediationSettings;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MoPubRewardedVideos
{
    /** Each loaded video's ad unit, with the parameters it was loaded with. */
    public static final Map<String, MoPubRewardedVideoManager.RequestParameters> loaded = new HashMap<String, MoPubRewardedVideoManager.RequestParameters>();

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener)
    {
        listener = rewardedVideoListener;
    }

    public static boolean hasRewardedVideo(String adUnitId)
    {
        return loaded.containsKey(adUnitId);
    }

    public static void loadRewardedVideo(final String adUnitId, final MoPubRewardedVideoManager.RequestParameters parameters, MediationSettings... settings)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (MoPub.fill) {
                    loaded.put(adUnitId, parameters);
                    listener.onRewardedVideoLoadSuccess(adUnitId);
                } else {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public static void showRewardedVideo(final String adUnitId)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (loaded.remove(adUnitId) == null) {
                    listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    return;
                }
                listener.onRewardedVideoStarted(adUnitId);
                if (MoPub.userClicks) {
                    listener.onRewardedVideoClicked(adUnitId);
                }
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(MoPub.rewardUser));
                listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }
}
