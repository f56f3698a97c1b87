/*
 * Static helpers for a single JSON POST to the SDK's servers. Callers set the headers first,
 * because the method and doOutput must be fixed before getOutputStream is called. They then write
 * the body and read the reply, which may be an error body and may be gzipped.
 */
package com.pelmevex.android.network;

import com.pelmevex.android.properties.Device;
import com.pelmevex.android.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

/**
 * JSON POST requests to the SDK's servers: headers, writing the body, reading the (maybe gzipped)
 * reply.
 */
public class PelmeVexNetworkService {

    /**
     * 60 × 1000 = 60000 ms, used as both the connect limit and the read limit.
     */
    private static final int TIMEOUT_MILLIS = 60 * 1000;

    protected static void setHeadersForConnection(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("Accept", "application/json");
        // This header is set by hand, so HttpURLConnection does not unzip the reply for us.
        // readStream checks the encoding and unzips it itself.
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("User-Agent", Device.getInstance().getUserAgent());
    }

    protected static void writeStream(HttpURLConnection connection, String data) throws IOException {
        OutputStream out = connection.getOutputStream();
        try {
            out.write(data.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * Reads the body, or the error body of a failed request.
     */
    protected static String readStream(HttpURLConnection connection) throws IOException {
        // For a status of 400 or above, getInputStream would throw, so the error stream is read
        // instead. That stream can be null, in which case "" is returned.
        InputStream in = connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST
                ? connection.getErrorStream() : connection.getInputStream();
        if (in == null) {
            return "";
        }
        // Wraps the stream only when the reply's Content-Encoding says gzip.
        if (isGzipped(connection)) {
            in = new GZIPInputStream(in);
        }
        try {
            return Utils.convertStreamToString(in);
        } finally {
            // Closing in finally releases the stream even if the conversion throws. Closing the
            // GZIP wrapper also closes the stream inside it.
            in.close();
        }
    }

    protected static boolean isGzipped(HttpURLConnection connection) {
        // Calling equalsIgnoreCase on the literal keeps this false, with no exception, when the
        // reply has no Content-Encoding header.
        return "gzip".equalsIgnoreCase(connection.getContentEncoding());
    }
}
