// Stand-in for the Mintegral SDK (not served); not Mintegral's code.
package com.mintegral.msdk.out;

import android.content.Context;

import com.mintegral.msdk.VideoAd;

public class MTGRewardVideoHandler extends VideoAd<RewardVideoListener>
{
    public MTGRewardVideoHandler(Context context, String unitId)
    {
        super(unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener)
    {
        this.listener = listener;
    }

    public void load()
    {
        request();
    }

    public boolean isReady()
    {
        return isLoaded();
    }

    public void show(String userId)
    {
        play();
    }

    @Override
    protected void close(boolean completed)
    {
        // The reward is always named "reward" and is 1 or 0 in this stub; Mintegral's reports the
        // unit's own reward.
        listener.onAdClose(completed, "reward", completed ? 1 : 0);
    }
}
