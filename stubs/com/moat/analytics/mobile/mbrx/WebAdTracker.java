// Stand-in for Moat's viewability SDK (mbrx build): tracks an ad's web view.
package com.moat.analytics.mobile.mbrx;

import android.webkit.WebView;

public class WebAdTracker
{
    private final WebView webView;

    WebAdTracker(WebView webView)
    {
        this.webView = webView;
    }

    public void startTracking()
    {
        MoatAnalytics.record("web start", String.valueOf(webView));
    }

    public void stopTracking()
    {
        MoatAnalytics.record("web stop", String.valueOf(webView));
    }
}
