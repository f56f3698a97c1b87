/*
 * A single App object per process, holding the app's session and its id, bundle and context. It
 * also keeps the last known location, the permissions ads may use, the MBCD flag and extra
 * targeting features. setAppProperties fills most of these and must come first: before it runs,
 * the context and ids are null and the flags are false. canTrackLatLon(false) clears the location
 * and also stops setAppProperties from reading it again.
 */
package com.pelmevex.android.properties;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.pelmevex.android.utils.Loggy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The app the SDK runs in: its session, id and bundle, last known location, what the device lets
 * ads do, the MBCD (child-directed) flag and extra targeting features. One per process.
 */
public class App {

    private static App app;

    private Context context;
    private String sessionId;
    private String appID;
    private String appBundle;
    private double latitude;
    private double longitude;
    private boolean trackLatLon = true;
    private boolean vibrate;
    private boolean takePhoto;
    private boolean writeCalendar;
    private boolean mbcd;
    private final Map<String, String> additionalTargetingFeatures = new HashMap<String, String>();

    public static synchronized App getInstance() {
        if (app == null) {
            app = new App();
        }
        return app;
    }

    /**
     * Starts a new session for appId and reads what the context allows.
     */
    public void setAppProperties(Context context, String appId) {
        // The application context is kept rather than the caller's context, so this process-wide
        // object does not hold an activity. It is assigned first because isGranted reads it.
        this.context = context.getApplicationContext();
        // Each call makes a new random UUID, so every setAppProperties call starts a new session.
        this.sessionId = UUID.randomUUID().toString();
        this.appID = appId;
        this.appBundle = context.getPackageName();
        this.vibrate = isGranted(Manifest.permission.VIBRATE);
        // takePhoto needs both the camera permission and a camera feature on the device. Either
        // one alone leaves it false.
        this.takePhoto = isGranted(Manifest.permission.CAMERA)
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        this.writeCalendar = isGranted(Manifest.permission.WRITE_CALENDAR);
        initLocation();
    }

    private boolean isGranted(String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The newest location any provider knows, when location may be used.
     */
    private void initLocation() {
        // The location is left as it is when tracking is off or when neither the fine nor the
        // coarse location permission is granted.
        if (!trackLatLon || !(isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            return;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked. The fix with the largest time wins. For example,
            // with a gps fix at time 1000 and a network fix at 2000, the network fix is used.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            // If no provider has a fix, the previous latitude and longitude stay, which is 0.0 for
            // both at first.
            if (best != null) {
                latitude = best.getLatitude();
                longitude = best.getLongitude();
            }
        } catch (SecurityException e) {
            Loggy.log("App", "Could not get location");
        }
    }

    /**
     * When tracking is not allowed the location is cleared and not read again.
     */
    public void canTrackLatLon(boolean canTrack) {
        trackLatLon = canTrack;
        // Turning tracking back on does not read the location again. Only the next
        // setAppProperties call does.
        if (!canTrack) {
            latitude = 0.0;
            longitude = 0.0;
        }
    }

    public Context getContext() {
        return context;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppBundle() {
        return appBundle;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public boolean canVibrate() {
        return vibrate;
    }

    public boolean canTakePhoto() {
        return takePhoto;
    }

    public boolean canWriteCalendar() {
        return writeCalendar;
    }

    public boolean isMBCD() {
        return mbcd;
    }

    public void setMBCD(boolean mbcd) {
        this.mbcd = mbcd;
    }

    /**
     * Extra key-values sent with DoubleClick requests; "feat" also fills the %FEAT% macro.
     */
    public Map<String, String> getAdditionalTargetingFeatures() {
        // Returns the live map itself, so callers add their entries to it directly.
        return additionalTargetingFeatures;
    }
}
