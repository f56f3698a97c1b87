package com.pelmevex.android.trackers;

import com.pelmevex.android.geography.Address;
import com.pelmevex.android.workflow.AdState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values substituted for %NAME% macros in ad, tracker and mediation URLs, shared by the whole SDK.
 * %ADSTATE% holds the ad state of the latest load, not text.
 */
public class Macros {

    private static final Macros instance = new Macros();

    public final Map<String, Object> macros = new ConcurrentHashMap<String, Object>();

    public static Macros getInstance() {
        return instance;
    }

    /**
     * The code is stored as %PROPERTY% and is filled into any URL or page that uses that macro.
     */
    public void setProperty(String code) {
        put("%PROPERTY%", code);
    }

    /**
     * The location the manifest server reported for this device.
     */
    public void setAddress(Address address) {
        // address and its location, country, stateProvince and city must be non-null. The values
        // inside them may be null and are stored as "".
        put("%LAT%", address.location.latitude);
        put("%LONG%", address.location.longitude);
        put("%IP%", address.ipAddress);
        put("%COUNTRY%", address.country.isoCode);
        put("%STATE%", address.stateProvince.isoCode);
        put("%CITY%", address.city.name);
    }

    public void addStateforZone(AdState adState) {
        // Stored as an AdState, not text. URL filling and page filling use only String values, so
        // they skip this entry.
        macros.put("%ADSTATE%", adState);
    }

    public void removeState(AdState adState) {
        // The two-argument remove clears %ADSTATE% only while it still holds this state, so a
        // state set by a later load is kept.
        macros.remove("%ADSTATE%", adState);
    }

    /**
     * A missing value is kept as "".
     */
    private void put(String macro, String value) {
        // ConcurrentHashMap rejects null values, so a missing value is stored as "" instead.
        macros.put(macro, value == null ? "" : value);
    }
}
