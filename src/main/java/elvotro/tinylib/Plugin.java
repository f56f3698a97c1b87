/*
 * Bridges a Unity game to Android services, through static methods that Unity calls and through
 * lifecycle callbacks of the game's activity: local notifications, dialogs and toasts,
 * signing-certificate hashes, battery state, storage paths, runtime permissions and ad-consent
 * forms. Most of the static methods act on UnityPlayer.currentActivity, so they need the Unity
 * player to have a current activity. Results that arrive later, such as permission answers,
 * consent status and lifecycle events, go back to the game as plain strings through
 * UnitySendMessage. Scheduling, cancelling and immediate posting of notifications share one
 * builder and are all keyed on the caller's integer ID.
 */
package elvotro.tinylib;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.pmtteam.pmt;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Extends the Unity player activity so its lifecycle and permission callbacks can be forwarded to
 * the game; the static members need no instance.
 */
public class Plugin extends UnityPlayerActivity
{
    public static String logTag = "TinyPlugin-Java";
    /**
     * Tags every request made by RequestPermission and ShowPermissionExplanation, and
     * onRequestPermissionsResult answers only results that carry this code.
     */
    private static final int permissionRequestCode = 808;
    /**
     * Held in a field because the form's load listener must reach the built form to show it; each
     * ShowConsentPopup call overwrites it.
     */
    private static ConsentForm consentForm;

    /**
     * Builds the notification now, then has AlarmManager broadcast it to NotificationPublisher
     * after the delay. The wake-up elapsed-realtime clock counts time spent asleep and ignores
     * wall-clock changes, so a delay of 60000 fires about one minute later even if the user
     * changes the date.
     */
    public static void scheduleNotification(int nID, long millisecondDelay, String title, String content, boolean vibrate, boolean lights, boolean sound, String largeIcon, String smallIcon)
    {
        Notification notification = getNotification(title, content, vibrate, lights, sound, smallIcon, largeIcon);
        Intent notificationIntent = new Intent(UnityPlayer.currentActivity, NotificationPublisher.class);
        // The broadcast carries the ID and the finished notification under NotificationPublisher's
        // keys.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, nID);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        // nID doubles as the request code, so each ID gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the new extras when the same ID is scheduled again, and
        // set() with an equal PendingIntent replaces the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, nID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        long futureInMillis = SystemClock.elapsedRealtime() + millisecondDelay;
        ((AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    public static void cancelNotification(int nID)
    {
        AlarmManager alarmManager = ((AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE));
        Intent notificationIntent = new Intent(UnityPlayer.currentActivity, NotificationPublisher.class);
        // Intent equality ignores extras, so this bare intent with the same nID matches the
        // PendingIntent made in scheduleNotification and cancels its alarm; the
        // NotificationManager call then removes the notification if it has already been posted.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(UnityPlayer.currentActivity, nID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);
        ((NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(nID);
    }

    /**
     * Removes every notification this app has posted, whether immediate or from a fired alarm;
     * alarms still pending are left in place.
     */
    public static void clearAll()
    {
        NotificationManager nManager = ((NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE));
        nManager.cancelAll();
    }

    /**
     * Shows a two-button dialog whose buttons run their Runnable when clicked. icon is a drawable
     * resource name; null or empty shows no icon.
     */
    public static void showAlert(final String title, final String message, final String icon, final String positiveButtonText, final String negativeButtonText, final Runnable onClickYes, final Runnable onClickNo)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(title);
        builder.setMessage(message);

        if(icon != null && icon.length() > 0)
        {
            // getIdentifier looks the name up among the app's drawables and gives 0 when no such
            // resource exists.
            builder.setIcon(UnityPlayer.currentActivity.getResources().getIdentifier(icon, "drawable", UnityPlayer.currentActivity.getPackageName()));
        }

        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int position) {
                onClickYes.run();
            }
        });

        builder.setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int position) {
                onClickNo.run();
            }
        });

        builder.show();
    }

    /**
     * Posts the notification at once; reusing an nID that is still showing updates that
     * notification in place.
     */
    public static void scheduleNotificationNow(int nID, String title, String content, boolean vibrate, boolean lights, boolean sound, String largeIcon, String smallIcon)
    {
        Notification notification = getNotification(title, content, vibrate, lights, sound, smallIcon, largeIcon);
        ((NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE)).notify(nID, notification);
    }

    /**
     * Shared by both posting paths; its icon parameters come in as smallIcon then largeIcon, the
     * reverse of the public methods' order.
     */
    private static Notification getNotification(String title, String content, boolean vibrate, boolean lights, boolean sound, String smallIcon, String largeIcon)
    {
        Notification.Builder builder = new Notification.Builder(UnityPlayer.currentActivity);
        builder.setContentTitle(title);
        builder.setContentText(content);

        // The pattern alternates wait and vibrate times in milliseconds, starting with a wait, so
        // this waits one second and then vibrates for one second.
        if(vibrate)
            builder.setVibrate(new long[]{1000, 1000});

        // Green LED, three seconds on and three seconds off.
        if(lights)
            builder.setLights(Color.GREEN, 3000, 3000);

        if(sound)
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // The notification disappears when the user taps it.
        builder.setAutoCancel(true);

        final Resources res = UnityPlayer.currentActivity.getResources();
        // Unlike the large icon, smallIcon is not checked for null or empty, so callers must
        // always name an existing drawable here.
        builder.setSmallIcon(res.getIdentifier(smallIcon, "drawable", UnityPlayer.currentActivity.getPackageName()));

        if(largeIcon != null && largeIcon.length() > 0)
        {
            // Decoded from the drawable resource into a bitmap, as setLargeIcon takes a Bitmap.
            Bitmap icon = BitmapFactory.decodeResource(res, res.getIdentifier(largeIcon, "drawable", UnityPlayer.currentActivity.getPackageName()));
            builder.setLargeIcon(icon);
        }

        Intent notificationIntent = new Intent(UnityPlayer.currentActivity, UnityPlayerActivity.class);
        // Tapping opens UnityPlayerActivity; request code 0 makes every notification share this
        // one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(UnityPlayer.currentActivity, 0, notificationIntent, 0);
        builder.setContentIntent(contentIntent);

        return builder.build();

    }

	/**
	 * length goes straight to Toast, so pass Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public static void ShowToast(String info, int length) {
		Toast.makeText(UnityPlayer.currentActivity, info, length).show();
	}

    /**
     * Returns the uppercase hex SHA-256 of each signing certificate, joined with no separator, so
     * one signer gives 64 characters and two give 128. Any exception is swallowed and the hashes
     * collected so far are returned, an empty string if there were none.
     */
    public static String FP()
    {
        ArrayList<String> signatureHashes = new ArrayList<String>();

        try {
            // From API 28 the signing-info API is used, and getApkContentsSigners gives the
            // current signers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(
                        UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                for (Signature signature : info.signingInfo.getApkContentsSigners()) {
                    byte[] sigBytes = signature.toByteArray();
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    digest.update(sigBytes);
                    signatureHashes.add(bytesToHex(digest.digest()));
                }
            }
            else
            {
                //Now retrieve the package info, but not the permissions:
                PackageInfo info = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(
                        UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_SIGNATURES);
                // Older releases report the certificates through the signatures field instead.
                for (Signature signature : info.signatures) {
                    byte[] sigBytes = signature.toByteArray();
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    digest.update(sigBytes);
                    signatureHashes.add(bytesToHex(digest.digest()));
                }
            }
        } catch (Exception e) {  }

        String allSHA256 = "";
        for (String s:signatureHashes
        ) {
            allSHA256 += s;
        }
        return allSHA256;
    }

    /**
     * Indexed by a nibble value from 0 to 15 to get its hex digit.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Writes two uppercase hex digits per byte, high nibble first; an empty array gives an empty
     * string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            // Masking undoes sign extension: byte -1 becomes 255 and yields "FF", while an
            // unmasked -1 >>> 4 would index far past the table.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            // For 0x3C the high nibble 3 gives '3' and the low nibble 12 gives 'C'.
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns level divided by scale as a fraction, not a percentage: a level of 45 on a scale of
     * 100 gives 0.45.
     */
    public static float GetBatteryPercent()
    {
        Intent batteryStatus = GetBatteryStatusIntent();
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // The cast comes before the division so that integer division does not round every reading
        // below full down to 0.
        return (float) level / scale;
    }

    /**
     * A full battery counts as charging too; a missing status extra gives -1, which matches
     * neither and yields false.
     */
    public static boolean IsBatteryCharging()
    {
        Intent batteryStatus = GetBatteryStatusIntent();

        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        return isCharging;
    }

    /**
     * A null receiver registers nothing and only returns the current sticky ACTION_BATTERY_CHANGED
     * broadcast, so nothing has to be unregistered and each call reads fresh values.
     */
    private static Intent GetBatteryStatusIntent()
    {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        return UnityPlayer.currentActivity.registerReceiver(null, intentFilter);
    }

    /**
     * Get Path
     */



    public static String GetInternalPath()
    {
        // An empty string is returned if getting the directory throws; the failure is only logged.
        String path = "";
        try {
        	File dir = UnityPlayer.currentActivity.getFilesDir();
        	path = dir.getAbsolutePath();
        }
        catch (Exception e) {
            Log.i(logTag, " Get Internal Path Fail" + e.toString());
        }

        return path;
    }

    /**
     * Builds the app-specific folder under primary external storage with a trailing slash, such as
     * "/storage/emulated/0/Android/data/<package>/files/". It returns an empty string when storage
     * is neither mounted nor mounted read-only, or on any exception.
     */
    public static String GetExternalPath()
    {
        String path = "";
        try {
	        String state = Environment.getExternalStorageState();

	        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	            path = Environment.getExternalStorageDirectory().getAbsolutePath();
	            // The guard keeps an empty base path from turning into a bare relative suffix.
	            if ( path.length() > 0 )
	            	path = path + "/Android/data/" + UnityPlayer.currentActivity.getPackageName() + "/files/";

	        }
        }
        catch (Exception e) {
            Log.i(logTag, " Get External Path Fail" + e.toString());
        }

        return path;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // super is called first so the base activity still sees every result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(logTag, "[RequestPermission] == " + permissions);

        // Results with any other request code are ignored here.
        switch (requestCode) {
            case permissionRequestCode: {

                // If grantResults[0] is equal to PERMISSION_GRANTED, we have been approved, otherwise we were denied.
                // An interrupted request brings empty arrays and counts as a denial that may be asked again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    SendGameMessage("OnPermissionAllow");
                } else {
                    // Denied with no rationale to show means the system will no longer ask, which
                    // the game gets as its own message; an empty permissions array falls into the
                    // plain-denial branch.
                    if (permissions.length == 0 || shouldShowRequestPermissionRationale(permissions[0])) {
                        // Permission Denied
                        SendGameMessage("OnPermissionDeny");
                    } else {
                        // Permission Denied & Never Ask Again...
                        SendGameMessage("OnPermissionDenyAndNeverAskAgain");
                    }
                }
            }
        }
    }

    /**
     * Does nothing and sends no message when the permission is already held. Otherwise it explains
     * first or asks directly, and the answer comes back through onRequestPermissionsResult as one
     * of three game messages.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void RequestPermission(String permissionStr, String title, String message)
    {
        if (!HasPermission(permissionStr)) {
            // True when the user denied before without choosing never to be asked again.
            boolean shouldProvideRationale = ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity, permissionStr);
            Log.d(logTag, "[ShouldShowRationale] == " + shouldProvideRationale);

            // If the rationale needs to be provided, show that message
            if (shouldProvideRationale) {
                ShowPermissionExplanation(title, message, permissionStr, permissionRequestCode);
            }
            // Otherwise, directly ask for permission
            else {
                Log.d(logTag, "[RequestPermission] == " + permissionStr);
                ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                        new String[]{permissionStr}, permissionRequestCode);
            }
        }
    }

    /**
     * Only the OK button leads on to the system request; the dialog has no negative button.
     */
    @TargetApi(Build.VERSION_CODES.M)
    static void ShowPermissionExplanation(String title, String message, final String permissionStr, final int permissionRequestCode)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d(logTag, "[RequestPermission] == " + permissionStr);
                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                                new String[]{permissionStr},
                                permissionRequestCode);
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static boolean HasPermission(String permissionStr)
    {
        // Before API 23 permissions are granted at install time, so this returns true for every
        // permission string.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            Log.d(logTag, "[HasPermission] android.os.Build.VERSION.SDK_INT < 23 == " + Build.VERSION.SDK_INT);
            return true;
        }
        boolean has = ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, permissionStr) == PackageManager.PERMISSION_GRANTED;
        Log.d(logTag, "[HasPermission] " + permissionStr + " == " + has + " Current Android OS SDK Version: " +  Build.VERSION.SDK_INT);

        return has;
    }

    /**
     * The instance form serves the lifecycle and permission callbacks, and the static twin below
     * does the same for static code such as the consent listeners. The game needs an object named
     * "GAME_DO_NOT_CHANGE" with a "TinyPluginMessage" method, or the message reaches no handler.
     */
    private void SendGameMessage(String message)
    {
        Log.d(logTag, "[SendGameMessage] == " + message);
        UnityPlayer.UnitySendMessage("GAME_DO_NOT_CHANGE", "TinyPluginMessage", message);
    }

    static void SendStaticGameMessage(String message)
    {
        Log.d(logTag, "[SendGameMessage] == " + message);
        UnityPlayer.UnitySendMessage("GAME_DO_NOT_CHANGE", "TinyPluginMessage", message);
    }

    /**
     * True also when the location cannot be determined, not only inside the EEA.
     */
    public static boolean UserIsEU(){
        ConsentInformation consentInformation = ConsentInformation.getInstance(UnityPlayer.currentActivity);
        return  consentInformation.isRequestLocationInEeaOrUnknown();
    }

    /**
     * Asks the Consent SDK for the status under one publisher ID and reports it as a
     * "ConsentStatus.*" string. Only an UNKNOWN status goes on to show the consent form, whose
     * result arrives later as a second message.
     */
    public static void GetConsentInformation(final String publisherID, final String privacyURL)
    {
        ConsentInformation consentInformation = ConsentInformation.getInstance(UnityPlayer.currentActivity);
        String[] publisherIds = {publisherID};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                if (consentStatus == ConsentStatus.PERSONALIZED) {
                    SendStaticGameMessage("ConsentStatus.PERSONALIZED");
                }else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                    SendStaticGameMessage("ConsentStatus.NON_PERSONALIZED");
                }else if (consentStatus == ConsentStatus.UNKNOWN) {
                    SendStaticGameMessage("ConsentStatus.UNKNOWN");
                    ShowConsentPopup(privacyURL);
                }
            }
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.d(logTag," onFailedToUpdateConsentInfo == " + errorDescription);
                // Failures of this update, of the URL and of the form all share this one message.
                SendStaticGameMessage("FailedToUpdateConsentInfo");
            }
        });

    }

    public static void ShowConsentPopup(final String privacyURL){
        // A malformed URL is logged and leaves privacyUrl null, which the check below turns into
        // the failure message.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(privacyURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if(privacyUrl == null){
            Log.d(logTag, "ShowConsentPopup ==>  privacyURLIn is null");
            SendStaticGameMessage("FailedToUpdateConsentInfo");
            return;
        }
        // The form offers personalized and non-personalized ads but no ad-free option, so
        // userPrefersAdFree is not acted on below.
        consentForm = new ConsentForm.Builder(UnityPlayer.currentActivity, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        Log.d(logTag, "Consent form loaded successfully.");
                        // Showing waits for this callback, since a form that has not loaded cannot
                        // be shown.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        Log.d(logTag, "Consent form was displayed.");
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d(logTag, "Consent form was displayed.");
                        // Consent form was closed.
                        ConsentInformation consentInformation = ConsentInformation.getInstance(UnityPlayer.currentActivity);
                        // Stored so later ConsentInformation reads return the user's choice, then
                        // reported the same way as in GetConsentInformation.
                        consentInformation.setConsentStatus(consentStatus);
                        if (consentStatus == ConsentStatus.PERSONALIZED) {
                            SendStaticGameMessage("ConsentStatus.PERSONALIZED");
                        }else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                            SendStaticGameMessage("ConsentStatus.NON_PERSONALIZED");
                        }else if (consentStatus == ConsentStatus.UNKNOWN) {
                            SendStaticGameMessage("ConsentStatus.UNKNOWN");
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d(logTag, "Consent form error. --> "+ errorDescription);
                        SendStaticGameMessage("FailedToUpdateConsentInfo");
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        // The form is shown once onConsentFormLoaded reports it ready.
        consentForm.load();
    }

    /**
     * Passes the caller's timestamp to UnbiasedTime along with the current activity as context.
     */
    public static void SetUnbiasedTime(long timeStamp){
        Log.d(logTag, "Setting Unbiased Time From Our Plugin! --> Timestamp:" + timeStamp);
        UnbiasedTime.setTimeStamp(UnityPlayer.currentActivity, timeStamp);
    }

    /**
     * Of the lifecycle callbacks below, only window detach, low memory, focus changes and onStop
     * send messages to the game; onCreate, onStart, onResume, onPause and onDestroy only log.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(logTag, "The onDetachedFromWindow() event");
        SendGameMessage("onDetachedFromWindow");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(logTag, "The onLowMemory() event");
        SendGameMessage("onLowMemory");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d(logTag, "The onWindowFocusChanged() event");
        if(hasFocus) {
            SendGameMessage("onWindowGainedFocus");
        }else {
            SendGameMessage("onWindowLostFocus");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so ahead of the base activity's own setup.
        pmt.Start(this);
        super.onCreate(savedInstanceState);

        Log.d(logTag, "The onCreate() event");
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(logTag, "The onStart() event");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(logTag, "The onResume() event");
    }
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(logTag, "The onPause() event");

    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.d(logTag,"The onStop() event");
        // The only stop-side lifecycle event the game hears about; onPause and onDestroy send
        // nothing.
        SendGameMessage("onStop");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "The onDestroy() event");

    }
}
