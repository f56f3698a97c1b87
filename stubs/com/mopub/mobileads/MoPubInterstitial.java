// Stand-in for the MoPub SDK (its base needs libraries that are not served); not MoPub's code.
// A full-screen ad: load and show answer on the main thread; a shown ad is gone once dismissed.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;

public class MoPubInterstitial
{
    public interface InterstitialAdListener
    {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean ready;

    /**
     * The activity and ad unit are ignored in this stub, so no real ad is ever requested, unlike
     * MoPub.
     */
    public MoPubInterstitial(Activity activity, String adUnitId)
    {
    }

    public void setInterstitialAdListener(InterstitialAdListener listener)
    {
        this.listener = listener;
    }

    public void load()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ready = MoPub.fill;
                if (ready) {
                    listener.onInterstitialLoaded(MoPubInterstitial.this);
                } else {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public boolean isReady()
    {
        return ready;
    }

    public boolean show()
    {
        if (!ready) {
            return false;
        }
        ready = false;
        // All three callbacks fire at once in this stub, while MoPub waits for the user to close
        // the ad before it reports the dismissal.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onInterstitialShown(MoPubInterstitial.this);
                if (MoPub.userClicks) {
                    listener.onInterstitialClicked(MoPubInterstitial.this);
                }
                listener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
        return true;
    }

    public void destroy()
    {
        ready = false;
    }
}
