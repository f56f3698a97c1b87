// Stand-in for ZPlay's CysaRel ad SDK (not served); not ZPlay's code.
// Hears what happens while an ad is presented.
package com.cysarel;

public interface PlayLoadingListener
{
    void onVideoStart();

    void onVideoFinished();

    void cysaRelIncentive();

    void onLandingPageInstallBtnClicked();

    void onAdClosed();

    void onAdsError(int code, String message);
}
