/*
 * Tests the Plugin activity's static bridge to a Unity game under Robolectric: messages sent to
 * the game, notifications scheduled through the alarm manager, dialogs and toasts, the signing
 * fingerprint, battery, storage paths, permissions, ad consent and stored time. Setup builds one
 * activity and clears the recorded game messages. Tests then call Plugin's static methods, advance
 * the shadow clock or idle the main looper so posted work runs, and check the shadows or the
 * message list.
 */
package elvotro.tinylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PluginTest
{
    private static final String CAMERA = Manifest.permission.CAMERA;

    private ActivityController<Plugin> controller;
    private Plugin plugin;
    private NotificationManager notifications;

    @Before
    public void start()
    {
        controller = Robolectric.buildActivity(Plugin.class).setup();
        plugin = controller.get();
        notifications = (NotificationManager) plugin.getSystemService(Context.NOTIFICATION_SERVICE);
        // Messages recorded while the activity was created are dropped, so assertMessages sees
        // only what the test triggers.
        UnityPlayer.messages.clear();
    }

    @After
    public void restoreLocale()
    {
        // The default locale is global to the JVM and the consent test sets it to Germany;
        // resetting it to US keeps UserIsEU false for later tests such as consentFailuresAreSent.
        Locale.setDefault(Locale.US);
    }

    /**
     * Adds the prefix that each recorded message carries, then compares the whole list in order,
     * so an extra message also fails.
     */
    private void assertMessages(String... expected)
    {
        String[] sent = new String[expected.length];
        for (int i = 0; i < expected.length; i++)
            sent[i] = "GAME_DO_NOT_CHANGE.TinyPluginMessage: " + expected[i];
        assertEquals(Arrays.asList(sent), UnityPlayer.messages);
    }

    private static void click(AlertDialog dialog, int button)
    {
        dialog.getButton(button).performClick();
        // AlertDialog delivers a button press through a handler message, so the main looper is
        // idled to run the button's listener and anything it posts before the test checks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lifecycleMessagesReachTheGame()
    {
        plugin.onWindowFocusChanged(true);
        plugin.onWindowFocusChanged(false);
        plugin.onLowMemory();
        plugin.onDetachedFromWindow();
        // Pausing sends no message; only the stop appears in the expected list.
        controller.pause().stop();
        assertMessages("onWindowGainedFocus", "onWindowLostFocus", "onLowMemory", "onDetachedFromWindow", "onStop");
    }

    @Test
    public void scheduledNotificationIsPostedWhenTheAlarmFires()
    {
        // With auto-schedule on, an alarm fires once the shadow clock passes its trigger time.
        ShadowAlarmManager.setAutoSchedule(true);
        Plugin.scheduleNotification(7, 60000, "Title", "Text", true, true, true, "app_icon", "app_icon");
        // At 30 s into a 60000 ms delay nothing is posted yet; another 31 s takes the clock to 61
        // s, past the trigger.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(notifications).getNotification(7));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf(notifications).getNotification(7);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
        // The app_icon name passed in resolves to R.drawable.app_icon for the small icon, and a
        // large icon is set as well.
        assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
    }

    @Test
    public void cancelledNotificationNeverFiresAndClearAllRemovesShownOnes()
    {
        ShadowAlarmManager.setAutoSchedule(true);
        Plugin.scheduleNotification(1, 1000, "Later", "", false, false, false, "", "app_icon");
        Plugin.scheduleNotificationNow(2, "Now", "", false, false, false, "", "app_icon");
        Plugin.scheduleNotificationNow(3, "Now too", "", false, false, false, "", "app_icon");
        // Id 1 is cancelled before its 1000 ms alarm and id 2 after it was posted, so after 2 s
        // only id 3 remains; clearAll then removes it.
        Plugin.cancelNotification(1);
        Plugin.cancelNotification(2);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ShadowLooper.idleMainLooper();
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Now too", shadowOf(notifications).getNotification(3).extras.getString(Notification.EXTRA_TITLE));

        Plugin.clearAll();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void alertRunsTheCallbackOfThePressedButtonAndToastShowsText()
    {
        final StringBuilder ran = new StringBuilder();
        Runnable yes = new Runnable() { public void run() { ran.append("yes"); } };
        Runnable no = new Runnable() { public void run() { ran.append("no"); } };
        Plugin.showAlert("T", "M", "app_icon", "Yes", "No", yes, no);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The second alert passes an empty icon name. yes runs for the positive press and no for
        // the negative, so the builder reads yesno.
        Plugin.showAlert("T", "M", "", "Yes", "No", yes, no);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("yesno", ran.toString());

        Plugin.ShowToast("hello", Toast.LENGTH_SHORT);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fingerprintHashesEachSigner()
    {
        // With no signing info set, the fingerprint is an empty string.
        assertEquals("", Plugin.FP());

        SigningInfo signingInfo = new SigningInfo();
        ShadowSigningInfo shadow = Shadow.extract(signingInfo);
        shadow.setSignatures(new Signature[]{new Signature("01"), new Signature("02")});
        shadowOf(plugin.getPackageManager()).getInternalMutablePackageInfo(plugin.getPackageName()).signingInfo = signingInfo;
        // Two signatures give 128 hex digits, 64 for each of them.
        assertEquals("4BF5122F344554C53BDE2EBB8CD2B7E3D1600AD631C385A5D7CCE23C7785459A"
                + "DBC1B4C900FFE48D575B5DA5C638040125F65DB0FE3E24494B76EA986457D986", Plugin.FP());
        // Each byte becomes two upper-case digits read as unsigned: 0 gives 00 with its leading
        // zero kept, -1 gives FF, 127 gives 7F and -128 gives 80.
        assertEquals("00FF7F80", Plugin.bytesToHex(new byte[]{0, -1, 127, -128}));
    }

    @Test
    public void batteryIsReadFromTheStickyBroadcast()
    {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL);
        // Level 45 of scale 100 gives 0.45, and a full status counts as charging.
        plugin.sendStickyBroadcast(battery);
        assertEquals(0.45f, Plugin.GetBatteryPercent(), 0.0001f);
        assertTrue(Plugin.IsBatteryCharging());

        // putExtra changes the same intent, and the re-sent sticky broadcast replaces the earlier
        // one, so the discharging status now reads as not charging.
        plugin.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertFalse(Plugin.IsBatteryCharging());
    }

    @Test
    public void pathsPointAtTheAppsFolders()
    {
        assertEquals(plugin.getFilesDir().getAbsolutePath(), Plugin.GetInternalPath());
        // Removed storage gives an empty path, while a read-only mount still gives the app's
        // external files folder, ending in a slash.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("", Plugin.GetExternalPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/elvotro.tinylib/files/",
                Plugin.GetExternalPath());
    }

    @Test
    public void permissionIsRequestedDirectlyOrAfterTheExplanation()
    {
        assertFalse(Plugin.HasPermission(CAMERA));
        // With no rationale due, the permission is requested at once with request code 808 and no
        // dialog appears.
        Plugin.RequestPermission(CAMERA, "Camera", "Needed for photos");
        assertEquals(808, shadowOf(plugin).getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a new activity, as the first request is still open on this one
        ShadowActivity activity = shadowOf(Robolectric.buildActivity(Plugin.class).setup().get());
        // Once a rationale is due, the request opens an explanation dialog with the given message.
        // Its positive button sends the request, which is asserted on the new activity.
        shadowOf(plugin.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        Plugin.RequestPermission(CAMERA, "Camera", "Needed for photos");
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Needed for photos", shadowOf(explanation).getMessage());
        click(explanation, DialogInterface.BUTTON_POSITIVE);
        assertEquals(CAMERA, activity.getLastRequestedPermission().requestedPermissions[0]);

        activity.grantPermissions(CAMERA);
        assertTrue(Plugin.HasPermission(CAMERA));
    }

    @Test
    public void permissionResultIsToldToTheGame()
    {
        String[] camera = {CAMERA};
        // Results map to messages: granted gives OnPermissionAllow, denied with no rationale gives
        // OnPermissionDenyAndNeverAskAgain, and denied with a rationale gives OnPermissionDeny.
        // Request code 1 sends nothing, and the empty result of an interrupted request gives
        // OnPermissionDeny, so five calls produce four messages.
        plugin.onRequestPermissionsResult(808, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        plugin.onRequestPermissionsResult(808, camera, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(plugin.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        plugin.onRequestPermissionsResult(808, camera, new int[]{PackageManager.PERMISSION_DENIED});
        plugin.onRequestPermissionsResult(1, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // an interrupted request
        plugin.onRequestPermissionsResult(808, new String[0], new int[0]);
        assertMessages("OnPermissionAllow", "OnPermissionDenyAndNeverAskAgain", "OnPermissionDeny", "OnPermissionDeny");
    }

    @Test
    public void unknownConsentOpensTheFormAndTheChoiceIsSavedAndSent()
    {
        // A German default locale counts as EU; under the US locale restored after each test,
        // UserIsEU is false.
        Locale.setDefault(Locale.GERMANY);
        assertTrue(Plugin.UserIsEU());
        // The first lookup sends ConsentStatus.UNKNOWN and opens the form. The form loads through
        // a posted runnable, so the looper is idled before its dialog exists; its negative button
        // is the non-personalized choice.
        Plugin.GetConsentInformation("pub-123", "https://example.com/privacy");
        ShadowLooper.idleMainLooper();
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        // The second lookup reports NON_PERSONALIZED, the choice just made, instead of UNKNOWN.
        Plugin.GetConsentInformation("pub-123", "https://example.com/privacy");
        ShadowLooper.idleMainLooper();
        assertMessages("ConsentStatus.UNKNOWN", "ConsentStatus.NON_PERSONALIZED", "ConsentStatus.NON_PERSONALIZED");
    }

    @Test
    public void consentFailuresAreSent()
    {
        assertFalse(Plugin.UserIsEU());
        // A bad publisher id and a popup given a string that is not a URL each send
        // FailedToUpdateConsentInfo, and no dialog is shown.
        Plugin.GetConsentInformation("not-a-publisher", "https://example.com/privacy");
        ShadowLooper.idleMainLooper();
        Plugin.ShowConsentPopup("no url");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertMessages("FailedToUpdateConsentInfo", "FailedToUpdateConsentInfo");
    }

    @Test
    public void unbiasedTimeIsStoredWithTheElapsedRealtime()
    {
        // Advancing the clock makes elapsedRealtime non-zero, so the stored value cannot match
        // getLong's default of 0 by chance.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        // The given timestamp and the elapsed realtime at the moment of the call are saved
        // together in the default shared preferences.
        Plugin.SetUnbiasedTime(1700000000L);
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(plugin);
        assertEquals(1700000000L, prefs.getLong("UnbiasedTime.timeStamp", 0));
        assertEquals(SystemClock.elapsedRealtime(), prefs.getLong("UnbiasedTime.elapsedRealtime", 0));
    }
}
