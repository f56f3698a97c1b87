/*
 * Plays the game engine's side against the Plugin activity under Robolectric. It sets up the
 * activity and gives it window focus, then calls the plugin's static methods as a game script
 * would. The test answers the camera permission request and the consent dialog itself, then pauses
 * and stops the activity. Last, it prints every message the plugin sent back through
 * UnityPlayer.messages.
 */
package elvotro.tinylib;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does Unity's part: starts the game's activity, calls the plugin as a game script would and prints
 * what comes back. Run: mvn -q test -Dtest=PluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class PluginExample
{
    @Test
    public void run()
    {
        ActivityController<Plugin> unity = Robolectric.buildActivity(Plugin.class).setup();
        Plugin game = unity.get();
        game.onWindowFocusChanged(true);

        System.out.println("FP: " + Plugin.FP());
        System.out.println("internal path: " + Plugin.GetInternalPath());
        System.out.println("external path: " + Plugin.GetExternalPath());
        System.out.println("has camera: " + Plugin.HasPermission(Manifest.permission.CAMERA));
        Plugin.RequestPermission(Manifest.permission.CAMERA, "Camera", "To take photos");
        // Delivers a granted camera result with request code 808, as Android would after the user
        // accepts.
        game.onRequestPermissionsResult(808, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        Plugin.scheduleNotificationNow(1, "Lives full", "Come back and play", false, false, false, "", "app_icon");
        Plugin.ShowToast("Saved", 0);
        Plugin.SetUnbiasedTime(System.currentTimeMillis());
        System.out.println("user is EU: " + Plugin.UserIsEU());
        Plugin.GetConsentInformation("pub-1234567890", "https://example.com/privacy");
        // The dialog is shown only once the work posted to the main looper runs, so the looper is
        // idled before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // the player picks personalised ads in the consent form
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling again runs whatever the button click posted.
        shadowOf(Looper.getMainLooper()).idle();

        game.onLowMemory();
        // The activity is paused and then stopped, in lifecycle order, before the messages are
        // read.
        unity.pause().stop();
        for (String message : UnityPlayer.messages)
            System.out.println("game got " + message);
    }
}
