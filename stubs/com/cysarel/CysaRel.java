// Stand-in for ZPlay's CysaRel ad SDK (not served); not ZPlay's code.
// Ads by placement key: a request and a presentation answer on the main thread; a presented ad is
// gone, and with auto-load on (as after init) the next one for that key is loaded at once. Ads
// fill unless the app (a test or the example) sets fill to false; the user watches each video to
// its end (and so earns its incentive) unless rewardUser is false, and taps its install button
// when userClicks is set.
package com.cysarel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class CysaRel
{
    public static boolean fill = true;
    public static boolean rewardUser = true;
    public static boolean userClicks = false;

    private static CysaRel instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> ready = new HashSet<String>();
    private boolean autoLoad = true;

    public static CysaRel init(Context context, String appKey)
    {
        Log.i("CysaRel", "init " + appKey);
        instance = new CysaRel();
        return instance;
    }

    public static CysaRel getInstance()
    {
        return instance;
    }

    public void setAutoLoadAd(boolean autoLoad)
    {
        this.autoLoad = autoLoad;
    }

    public boolean canPresentAd(String key)
    {
        return ready.contains(key);
    }

    public void requestCysaRel(final String key, final PlayPreloadingListener listener)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (fill) {
                    ready.add(key);
                    listener.onLoadFinished();
                } else {
                    listener.onLoadFailed(204, "no fill");
                }
            }
        });
    }

    public void presentPlayableAD(final String key, final PlayLoadingListener listener)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!ready.remove(key)) {
                    listener.onAdsError(404, "no ad loaded for " + key);
                    return;
                }
                listener.onVideoStart();
                if (rewardUser) {
                    listener.onVideoFinished();
                    listener.cysaRelIncentive();
                }
                if (userClicks) {
                    listener.onLandingPageInstallBtnClicked();
                }
                listener.onAdClosed();
                if (autoLoad && fill) {
                    ready.add(key);
                }
            }
        });
    }
}
