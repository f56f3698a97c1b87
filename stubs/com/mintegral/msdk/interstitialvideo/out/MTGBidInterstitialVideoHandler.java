// Stand-in for the Mintegral SDK (not served); not Mintegral's code.
// An interstitial video loaded with the token of an auction that Mintegral won.
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;

import com.mintegral.msdk.VideoAd;

public class MTGBidInterstitialVideoHandler extends VideoAd<InterstitialVideoListener>
{
    public MTGBidInterstitialVideoHandler(Context context, String unitId)
    {
        super(unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener)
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

    public void showFromBid()
    {
        play();
    }

    @Override
    protected void close(boolean completed)
    {
        listener.onAdClose(completed);
    }
}
