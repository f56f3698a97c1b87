package elvotro.tinylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PluginTest
{
    private ActivityController<Plugin> controller;
    private Plugin plugin;

    @Before
    public void start()
    {
        controller = Robolectric.buildActivity(Plugin.class).setup();
        plugin = controller.get();
        UnityPlayer.messages.clear();
    }

    @Test
    public void notificationFiresAfterDelay()
    {
        ShadowAlarmManager.setAutoSchedule(true);
        Plugin.scheduleNotification(7, 1000, "Title", "Text", true, true, true, "", "app_icon");
        NotificationManager nm = (NotificationManager) plugin.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ShadowLooper.idleMainLooper();
        Notification n = shadowOf(nm).getNotification(7);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
    }
}
