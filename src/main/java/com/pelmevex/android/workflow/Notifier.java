package com.pelmevex.android.workflow;

import com.pelmevex.android.core.PelmeVex;

/**
 * Announces an ad state's load result to PelmeVex, which keeps it for the app's listener.
 */
public class Notifier {

    private static final Notifier instance = new Notifier();

    public static Notifier getInstance() {
        return instance;
    }

    public void notifyLoaded(AdState adState) {
        // The listener is given only the zone, not the state.
        PelmeVex.getInstance().onAdReady(adState.getZone());
    }

    public void notifyFailed(AdState adState) {
        PelmeVex.getInstance().onAdUnavailable(adState.getZone());
    }
}
