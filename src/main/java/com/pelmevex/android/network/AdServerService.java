/*
 * Fetches an ad from an ad server with a GET request that carries the device user agent, and
 * returns the whole response body as a string.
 */
package com.pelmevex.android.network;

import com.pelmevex.android.properties.Device;
import com.pelmevex.android.utils.Utils;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdServerService {

    public static String getAdFromAdServer(String adServerUrl) throws Exception {
        String serverResponse = null;
        HttpURLConnection connection = (HttpURLConnection) new URL(adServerUrl).openConnection();

        try {
            connection.setRequestProperty("User-Agent", Device.getInstance().getUserAgent());
            // Any IO failure propagates to the caller, and the finally block still disconnects the
            // connection.
            BufferedInputStream responseStream = new BufferedInputStream(connection.getInputStream());
            serverResponse = Utils.convertStreamToString(responseStream);
            
        } finally {
            connection.disconnect();
        }

        return serverResponse;
    }

}
