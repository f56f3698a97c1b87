/*
 * Static helpers with no shared state: string validity checks, reading a stream into a String or
 * byte array, pulling a value out of an ad response, connectivity and external-storage checks, and
 * time and URL helpers. getStringFromAdResponse is meant to receive isResponseJSON's result. It
 * uses that object to choose between getStringFromJSONNode and getRegEx.
 */
package com.pelmevex.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * False for null, for whitespace only, and for the exact text "null", which is compared
     * case-sensitively and untrimmed, so " null" passes.
     */
    public static boolean isValidString(String string) {

        if (string == null)
            return false;

        if (string.trim().length() == 0)
            return false;

        if (string.compareTo("null") == 0)
            return false;

        return true;
    }

    public static String convertStreamToString(InputStream is) {
        // The \A delimiter matches only at the start of input, so the single token is the whole
        // stream; an empty stream gives "".
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Returns the parsed object, or null when the text is not a JSON object.
     */
    public static JSONObject isResponseJSON(String response) {

        JSONObject object = null;

        try {
            object = new JSONObject(response);
        } catch (JSONException e) {
            object = null;
        }

        return object;
    }

    /**
     * A null object means the response was not JSON, so capture group 1 of pattern is taken from
     * the raw text. Otherwise key is read from the object, and a JSON error becomes null.
     */
    public static String getStringFromAdResponse(String response, JSONObject object, String pattern, String key) {

        if (object == null)
            return getRegEx(response, pattern, 1);
        else
            try {
                return getStringFromJSONNode(object, key);
            } catch (JSONException e) {
                return null;
            }
    }

    /**
     * Only the first match counts; a null source or no match gives null, and pattern is compiled
     * anew on each call.
     */
    public static String getRegEx(String source, String pattern, int group) {

        if (source == null)
            return null;

        Pattern regEx = Pattern.compile(pattern);
        Matcher matcher = regEx.matcher(source);

        if (matcher.find()) {
            return matcher.group(group);
        } else {
            return null;
        }
    }

    /**
     * A missing key or a null object returns null instead of throwing.
     */
    public static String getStringFromJSONNode(JSONObject object, String key) throws JSONException {

        String value = null;

        if (object == null)
            return null;

        if (object.has(key)) {
            value = object.getString(key);
        }

        return value;
    }

    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();

        // True only when an active network exists and reports itself connected.
        if (info != null && info.isConnected()) {
            return true;
        }

        return false;
    }

    public static boolean isSdCardPresent() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    public static String getTimeStamp() {
        // Uses SimpleDateFormat's default pattern and locale, so the text varies between devices.
        SimpleDateFormat formatter = new SimpleDateFormat();
        Date timestamp = new Date();
        return formatter.format(timestamp);
    }

    /**
     * Whole seconds since the epoch, truncated, as a decimal string.
     */
    public static String getEpochTime() {
        long time = System.currentTimeMillis();
        time = time / 1000;
        return Long.toString(time);
    }

    /**
     * Only checks that java.net.URL accepts the text, which needs a known protocol; no connection
     * is made.
     */
    public static boolean isValidURL(String urlString) {
        try {
            new URL(urlString);
            return true;
        } catch (MalformedURLException mue) {
            return false;
        }
    }

    /**
     * Reads until end of stream into memory in 16 KB steps and leaves the stream open for the
     * caller.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        final int BUFSIZE = 16 * 1024;
        byte[] buf = new byte[BUFSIZE];
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int bytesRead = -1;

        while ((bytesRead = in.read(buf, 0, buf.length)) != -1) {
            os.write(buf, 0, bytesRead);
        }

        os.flush();

        return os.toByteArray();
    }

}
