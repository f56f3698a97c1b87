package com.pelmevex.android.network;

/**
 * Fetches ads from one kind of ad source, set up with that source's manifest properties.
 */
public interface AdSourceProvider<T> {

    /**
     * T is the type of manifest properties this kind of source takes.
     */
    void setAdSourceProperties(T props);

    /**
     * @return the ad server's response, or null when there is none
     */
    String getAd(String zoneAdTag, String logicalUrl);

    /**
     * The request URL for the zone, built from its logical URL.
     */
    String getUrl(String zoneAdTag, String logicalUrl);

    String getLogicalUrl(String zoneAdTag, String logicalUrl);
}
