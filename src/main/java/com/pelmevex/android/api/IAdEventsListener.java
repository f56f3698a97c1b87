package com.pelmevex.android.api;

/**
 * Callbacks an app receives from the SDK. adTag is the zone the event is for; onStarted gets "".
 */
public interface IAdEventsListener {

    void onStarted(String adTag);

    void onAdReady(String adTag);

    void onAdUnavailable(String adTag);

    /**
     * PelmevexAPI.show calls this right after asking PelmeVex to show the ad.
     */
    void onAdShown(String adTag);

    void onAdClicked(String adTag);

    void onAdClosed(String adTag);

    void onAdRewardConfirmation(String adTag);
}
