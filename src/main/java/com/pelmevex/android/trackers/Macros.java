package com.pelmevex.android.trackers;

import com.pelmevex.android.geography.Address;
import com.pelmevex.android.workflow.AdState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values substituted for %NAME% macros in ad, tracker and mediation URLs, shared by the whole SDK.
 * %ADSTATE% holds the last ad state registered, not text.
 */
public class Macros {

    private static final Macros instance = new Macros();

    public final Map<String, Object> macros = new ConcurrentHashMap<String, Object>();
    private final Map<String, AdState> statesByZone = new ConcurrentHashMap<String, AdState>();

    public static Macros getInstance() {
        return instance;
    }

    public void setProperty(String code) {
        put("%PROPERTY%", code);
    }

    /**
     * The location the manifest server reported for this device.
     */
    public void setAddress(Address address) {
        put("%LAT%", address.location.latitude);
        put("%LONG%", address.location.longitude);
        put("%IP%", address.ipAddress);
        put("%COUNTRY%", address.country.isoCode);
        put("%STATE%", address.stateProvince.isoCode);
        put("%CITY%", address.city.name);
    }

    public void addStateforZone(AdState adState) {
        statesByZone.put(adState.getZone(), adState);
        macros.put("%ADSTATE%", adState);
    }

    public AdState getStateForZone(String zone) {
        return statesByZone.get(zone);
    }

    public void removeStateForZone(AdState adState) {
        statesByZone.remove(adState.getZone(), adState);
    }

    /**
     * A missing value is kept as "".
     */
    private void put(String macro, String value) {
        macros.put(macro, value == null ? "" : value);
    }
}
