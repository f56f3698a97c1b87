// Stand-in for the Mintegral SDK (not served); not Mintegral's code.
package com.mintegral.msdk.interstitialvideo.out;

import com.mintegral.msdk.VideoListener;

public interface InterstitialVideoListener extends VideoListener
{
    void onAdClose(boolean isCompleteView);
}
