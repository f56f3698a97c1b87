package com.pelmevex.android.network;

import com.pelmevex.android.manifest.AdSource;

/**
 * Holds the ad source providers; the manifest's ad source sets up the default one.
 */
public interface AdSourceManager {

    AdSourceProvider getDefaultProvider();

    /**
     * Called with the manifest's ad source to set up the default provider.
     */
    void setAdSourceProperties(AdSource props);
}
