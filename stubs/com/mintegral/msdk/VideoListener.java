// Stand-in for the Mintegral SDK (not served); not Mintegral's code.
// What an interstitial video's and a rewarded video's listeners share.
package com.mintegral.msdk;

public interface VideoListener
{
    void onLoadSuccess(String unitId);

    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String message);

    void onAdShow();

    void onShowFail(String message);

    void onVideoAdClicked(String unitId);

    void onVideoComplete(String unitId);

    void onEndcardShow(String unitId);
}
