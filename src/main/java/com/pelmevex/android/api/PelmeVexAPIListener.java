package com.pelmevex.android.api;

import com.pelmevex.android.workflow.AdState;

import java.util.HashMap;

/**
 * Listener PelmeVex reports to, live or replayed when the listener is set again.
 */
public interface PelmeVexAPIListener {

    /**
     * Called once the manifest is read.
     */
    void onServiceStarted();

    /**
     * This and onAdDidFail each end one load request for the ad's zone.
     */
    void onAdDidLoad(AdState adState);

    void onAdDidFail(AdState adState);

    /**
     * @param rewarded   whether the ad confirmed a reward before it closed
     * @param mbrixVars  the ad's social variables
     */
    void onAdClosed(AdState adState, boolean rewarded, HashMap<String, String> mbrixVars);
}
