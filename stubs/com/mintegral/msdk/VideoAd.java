// Stand-in for the Mintegral SDK (not served); not Mintegral's code.
// What the four video handlers share: a load and a show answer on the main thread through the
// listener; a loaded video can be shown once.
package com.mintegral.msdk;

import android.os.Handler;
import android.os.Looper;

import com.mintegral.msdk.out.MIntegralSDKFactory;

public abstract class VideoAd<L extends VideoListener>
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String unitId;
    private boolean ready;
    protected L listener;

    protected VideoAd(String unitId)
    {
        this.unitId = unitId;
    }

    /** Reports the close; completed says that the user watched to the end. */
    protected abstract void close(boolean completed);

    protected void request()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (MIntegralSDKFactory.getMIntegralSDK().getStatus() != MIntegralSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
                    listener.onVideoLoadFail("SDK not initialised");
                } else if (!MIntegralSDK.fill) {
                    listener.onVideoLoadFail("no fill");
                } else {
                    ready = true;
                    listener.onLoadSuccess(unitId);
                    listener.onVideoLoadSuccess(unitId);
                }
            }
        });
    }

    protected boolean isLoaded()
    {
        return ready;
    }

    protected void play()
    {
        final boolean shown = ready;
        ready = false;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!shown) {
                    listener.onShowFail("no video loaded");
                    return;
                }
                listener.onAdShow();
                if (MIntegralSDK.userClicks) {
                    listener.onVideoAdClicked(unitId);
                }
                if (MIntegralSDK.rewardUser) {
                    listener.onVideoComplete(unitId);
                    listener.onEndcardShow(unitId);
                }
                close(MIntegralSDK.rewardUser);
            }
        });
    }
}
