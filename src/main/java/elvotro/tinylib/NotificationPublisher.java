/*
 * Posts a notification that arrives inside a broadcast intent: the Notification parcelable and an
 * int id are read from the extras under the two keys below and handed to the system
 * NotificationManager.
 */
package elvotro.tinylib;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm that Plugin.scheduleNotification sets; posts the notification it carries.
 */
public class NotificationPublisher extends BroadcastReceiver
{
    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // An intent without an id posts under 0, so such notifications replace one another.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
    }
}
