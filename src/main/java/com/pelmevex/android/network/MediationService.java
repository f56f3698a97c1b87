/*
 * Talks to the mediation server and fetches VAST documents. getMediationResponse posts JSON with
 * the shared headers, then parseResponse turns the reply into a MediationResponse holding a status
 * string and an optional payload stream. getVastStream downloads a VAST document, unzipping it
 * when the reply is gzipped, and returns it as an in-memory stream.
 */
package com.pelmevex.android.network;

import com.pelmevex.android.properties.Device;
import com.pelmevex.android.utils.Utils;
import com.pelmevex.android.workflow.MediationResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class MediationService extends PelmeVexNetworkService  {
	
    public static MediationResponse getMediationResponse(String url, JSONObject postData) throws Exception  {
        MediationResponse response = new MediationResponse();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

        try {
            setHeadersForConnection(connection);
            writeStream(connection, postData.toString());
            String jsonResponse = readStream(connection);
            parseResponse(jsonResponse, response, connection);
        } finally {
            connection.disconnect();
        }

        return response;
    }
    
    private static void parseResponse(String serverResponse, MediationResponse response, HttpURLConnection connection) throws Exception {
        // The body is parsed before the status code is checked, so a reply that is not JSON throws
        // here even on an error status.
        JSONObject responseJson = new JSONObject(serverResponse);

        // The status is set for every reply, as the empty string when absent, while the payload
        // below is only taken from a 200 reply.
        if (responseJson.has("Status")) {
            response.setStatus(responseJson.getString("Status"));
        } else {
            response.setStatus("");
        }

        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            response.setPayload(null);
            return;
        }

        if (responseJson.has("Payload")) {
            String vast = responseJson.getString("Payload");
            // Both the literal text null and an empty string mean no payload.
            if (vast.equals("null") || vast.isEmpty()) {
                response.setPayload(null);
            } else {
                response.setPayload(new ByteArrayInputStream(vast.getBytes("UTF-8")));
            }
        } else {
            response.setPayload(null);
        }

    }

    public static InputStream getVastStream(String url, Map<String, String> headers) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        
        try {
            // Caller headers are applied after the user agent, so a User-Agent entry in headers
            // replaces it.
            connection.setRequestProperty("User-Agent", Device.getInstance().getUserAgent());
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            InputStream inputStream = new BufferedInputStream(connection.getInputStream());

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception(url + " failed to download. HttpResponse: " + connection.getResponseCode());
            }

            if (isGzipped(connection)) {
                inputStream = new GZIPInputStream(inputStream);
            }

            // The body is read fully into memory so the returned stream stays usable after the
            // finally block disconnects.
            byte[] buffer = Utils.toByteArray(inputStream);
            return new ByteArrayInputStream(buffer);
        } finally {
            connection.disconnect();
        }
    }
}
