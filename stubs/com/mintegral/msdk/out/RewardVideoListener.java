// Stand-in for the Mintegral SDK (not served); not Mintegral's code.
package com.mintegral.msdk.out;

import com.mintegral.msdk.VideoListener;

public interface RewardVideoListener extends VideoListener
{
    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);
}
