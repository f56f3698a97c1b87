/*
 * Collects device and network properties into one shared object for other code to read through its
 * getters. setDeviceProperties runs the init steps in turn. Each step writes its own fields, and
 * most catch their own failures and store a fallback such as "no-carrier", "None" or an empty
 * string. Until setDeviceProperties runs, the string getters return null and the screen dimensions
 * return 0. setTrackStatus and setDeviceId can later replace the ID and opt-out state that
 * initAdvertisingID chose.
 */
package com.pelmevex.android.properties;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelmevex.android.utils.Loggy;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

public class Device {

    /**
     * Log tag that the init methods pass to Loggy.log when a lookup fails.
     */
    private String TAG = "App";

    /**
     * Created lazily by getInstance, so every caller reads and writes the same fields.
     */
    private static Device device;
    /**
     * Height comes before width, e.g. "1920x1080" for a display 1080 wide and 1920 high; see
     * initScreenSize.
     */
    private String screenSize;
    private String carrier;
    /**
     * One of "None", "WiFi" or "Carrier" once initConnectionType has run.
     */
    private String connection;
    /**
     * The advertising ID, or a fixed placeholder ID when tracking is limited or the lookup fails;
     * setDeviceId can replace it with any value.
     */
    private String deviceId;
    private String ipAddress;
    /**
     * True when the user limits ad tracking, when the advertising ID lookup throws, or after
     * setTrackStatus(false).
     */
    private boolean advertisingOptOutEnabled;
    private String userAgent;
    private String deviceType;

    private int screenHeight;
    private int screenWidth;

    /**
     * Synchronized so that two threads calling this for the first time cannot each create an
     * instance.
     */
    public static synchronized Device getInstance() {
        if (device == null) {
            device = new Device();
        }
        return device;
    }

    /**
     * The steps do not depend on each other. initDeviceType has no try block, so an exception from
     * isTablet reaches the caller after the other fields have already been set.
     */
    public void setDeviceProperties(Context context) {
        initCarrier(context);
        initConnectionType(context);
        initScreenSize(context);
        initIPAddress();
        initUserAgent(context);
        initAdvertisingID(context);
        initDeviceType(context);
    }

    private void initCarrier(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null name, an empty name and any exception all leave carrier as "no-carrier".
            carrier = manager.getNetworkOperatorName();
            if (carrier == null || carrier.isEmpty()) carrier = "no-carrier";
        } catch (Exception e) {
            Loggy.log(TAG, "Could not get carrier");
            carrier = "no-carrier";
        }
    }

    private void initConnectionType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the result is null, giving "None"; any type other than Wi-Fi,
            // such as mobile or Ethernet, is reported as "Carrier".
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null) connection = "None";
            else if (info.getType() == ConnectivityManager.TYPE_WIFI) connection = "WiFi";
            else connection = "Carrier";
        } catch (Exception e) {
            Loggy.log(TAG, "Could not get connection info");
            connection = "None";
        }
    }

    @SuppressLint("NewApi")
    public void initScreenSize(Context context) {
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Display.getSize is only available from API 13 on
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                // Older API levels read the size through the per-axis getters, because getSize is
                // not available there.
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            } else {
                final Point pt = new Point();
                display.getSize(pt);
                screenWidth = pt.x;
                screenHeight = pt.y;
            }
            // Height goes first: a portrait display with width 1080 and height 1920 gives
            // "1920x1080".
            screenSize = screenHeight + "x" + screenWidth;
        } catch (Exception e) {
            Loggy.log(TAG, "Could not get connection screen size");
            // The dimensions keep whatever was assigned before the failure: 0 on a first call,
            // otherwise earlier readings. So the string is still built, e.g. "0x0".
            screenSize = screenHeight + "x" + screenWidth;
        }
    }

    private void initIPAddress() {
        // Starting from "" means that a failed enumeration, or one with no non-loopback address,
        // leaves an empty string.
        ipAddress = "";
        try {
            // Every non-loopback address on every interface overwrites ipAddress, so the stored
            // value is the last one enumerated, whether IPv4 or IPv6.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        // Upper-casing changes only IPv6 hex digits and zone names; dotted IPv4
                        // text stays the same.
                        String sAddr = addr.getHostAddress().toUpperCase();
                        if (InetAddressUtils.isIPv4Address(sAddr)) {
                            ipAddress = sAddr;
                        } else {
                            // strip the IPv6 zone suffix
                            int delim = sAddr.indexOf('%');
                            // Example: "fe80::1%wlan0" is upper-cased to "FE80::1%WLAN0", and the
                            // cut at '%' leaves "FE80::1".
                            ipAddress = delim < 0 ? sAddr : sAddr.substring(0, delim);
                        }
                    }
                }
            }
        } catch (Exception e) { Loggy.tracker("unable to read ip address", e); }
    }

    private void initUserAgent(Context context) {
        try {
            // From API 17 the default agent is read directly. Older versions build a temporary
            // WebView, read its agent string and then destroy it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                userAgent = WebSettings.getDefaultUserAgent(context.getApplicationContext());
            } else {
                WebView webview = new WebView(context.getApplicationContext());
                userAgent = webview.getSettings().getUserAgentString();
                webview.destroy();
            }

        } catch (Exception e) {
            Loggy.log(TAG, "Could not get user agent info");
            // A failure stores an empty string rather than leaving userAgent null.
            userAgent = "";
        }
    }

    private void initAdvertisingID(Context context) {
        try {
            AdvertisingIdClient.AdInfo info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            // When tracking is limited, the real ID is not stored and the fixed placeholder is
            // used instead; any exception is treated the same as an opt-out.
            advertisingOptOutEnabled = info.isLimitAdTrackingEnabled();
            if (!advertisingOptOutEnabled)
                deviceId = info.getId();
            else
                deviceId = "00000000-0000-0000-0000-000000000000";
        } catch (Exception e) {
            advertisingOptOutEnabled = true;
            deviceId = "00000000-0000-0000-0000-000000000000";
        }

    }

    @SuppressLint("InlinedApi")
    private void initDeviceType(Context context) {
        // Large and extra-large screen layouts count as tablets; small, normal and undefined sizes
        // count as phones.
        if (isTablet(context)) deviceType = "AndroidTablet";
        else deviceType = "AndroidPhone";
    }

    private boolean isTablet(Context context) {
        // Masking screenLayout keeps only the size bits, which are then compared with the two size
        // constants.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public void setTrackStatus(boolean canTrack) {
        // Only false has an effect. It forces the opt-out flag and the placeholder ID and passes
        // false to App's lat/lon setting. True changes nothing, so it does not undo an earlier
        // opt-out.
        if (!canTrack) {
            advertisingOptOutEnabled = true;
            deviceId = "00000000-0000-0000-0000-000000000000";
            App.getInstance().canTrackLatLon(canTrack);
        }
    }

    /**
     * Overwrites any value chosen by initAdvertisingID or setTrackStatus, and ignores the opt-out
     * flag.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getConnection() {
        return connection;
    }

    public String getScreenSize() {
        return screenSize;
    }

    /**
     * Pixel height from the last initScreenSize call; 0 if none has succeeded.
     */
    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * An empty string when no non-loopback address was found; null before setDeviceProperties.
     */
    public String getIpAddress() {
        return ipAddress;
    }

    public boolean isAdvertisingOptOutEnabled() {
        return advertisingOptOutEnabled;
    }


}
