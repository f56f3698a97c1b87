// Stand-in for the Mintegral SDK (not served); not Mintegral's code.
package com.mintegral.msdk.interstitialvideo.out;

import android.content.Context;

import com.mintegral.msdk.VideoAd;

public class MTGInterstitialVideoHandler extends VideoAd<InterstitialVideoListener>
{
    public MTGInterstitialVideoHandler(Context context, String unitId)
    {
        super(unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener)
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

    public void show()
    {
        // Nothing is shown on screen in this stub; only the listener is called, while Mintegral's
        // opens a video screen.
        play();
    }

    @Override
    protected void close(boolean completed)
    {
        listener.onAdClose(completed);
    }
}
