// Stand-in for the Mintegral SDK (not served); not Mintegral's code.
// A rewarded video loaded with the token of an auction that Mintegral won.
package com.mintegral.msdk.out;

import android.content.Context;

import com.mintegral.msdk.VideoAd;

public class MTGBidRewardVideoHandler extends VideoAd<RewardVideoListener>
{
    public MTGBidRewardVideoHandler(Context context, String unitId)
    {
        super(unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener)
    {
        this.listener = listener;
    }

    /**
     * Ignores the token; the real handler loads the bid it names.
     */
    public void loadFromBid(String token)
    {
        request();
    }

    public boolean isBidReady()
    {
        return isLoaded();
    }

    public void showFromBid(String rewardId, String userId)
    {
        play();
    }

    @Override
    protected void close(boolean completed)
    {
        listener.onAdClose(completed, "reward", completed ? 1 : 0);
    }
}
