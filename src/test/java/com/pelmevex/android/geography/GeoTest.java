/*
 * Exercises GeoLookup.Find against the local geo service with and without an IP address. It also
 * checks that the manifest answer's headers fill the address macros, and that a body which is not
 * JSON raises JSONException to the caller.
 */
package com.pelmevex.android.geography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelmevex.android.SdkTestBase;
import com.pelmevex.android.trackers.Macros;

import java.util.Map;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoTest extends SdkTestBase {

    @Test
    public void findReadsTheServicesAnswerForThisDeviceOrTheIpGiven() throws Exception {
        Address here = GeoLookup.Find();
        Address there = GeoLookup.Find("198.51.100.7");

        // Only the lookup with an explicit address is checked for the IpAddress query parameter.
        assertTrue(server.await("GET geo.example/geoencode?IpAddress=198.51.100.7", 0));
        assertEquals("127.0.0.1 DE Berlin 52.52 13.405", text(here));
        assertEquals("198.51.100.7 FR Paris 48.857 2.352", text(there));
        assertEquals("France", there.country.name);
    }

    @Test
    public void manifestAnswerHeadersFillTheAddressMacros() throws Exception {
        Map<String, Object> macros = Macros.getInstance().macros;
        // Removing two macros first makes initialize have to set them again.
        macros.remove("%LAT%");
        macros.remove("%CITY%");

        initialize();

        assertEquals("127.0.0.1 DE Berlin 52.52 13.405", macros.get("%IP%") + " " + macros.get("%COUNTRY%") + " "
                + macros.get("%CITY%") + " " + macros.get("%LAT%") + " " + macros.get("%LONG%"));
    }

    @Test
    public void malformedAnswerThrowsToTheCaller() throws Exception {
        // An HTML body cannot be parsed as JSON, so Find must throw instead of returning an
        // address.
        server.answer("/geoencode", 200, "<html>busy</html>");
        try {
            GeoLookup.Find();
            fail();
        } catch (JSONException expected) {
        }
    }

    /**
     * Joins the fields in a fixed order so that a whole address can be compared as one string.
     */
    private static String text(Address address) {
        return address.ipAddress + " " + address.country.isoCode + " " + address.city.name + " "
                + address.location.latitude + " " + address.location.longitude;
    }
}
