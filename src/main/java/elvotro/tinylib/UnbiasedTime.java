package elvotro.tinylib;

import android.content.Context;
import android.os.SystemClock;
import android.preference.PreferenceManager;

/**
 * Keeps a trusted time stamp together with the elapsed-realtime reading taken when it was set, so
 * that the time since can be measured without the wall clock.
 */
public class UnbiasedTime
{
    public static void setTimeStamp(Context context, long timeStamp)
    {
        // Both values go in one edit so they are stored together. elapsedRealtime counts from
        // boot, so the pair is only comparable until the device restarts.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("UnbiasedTime.timeStamp", timeStamp)
                .putLong("UnbiasedTime.elapsedRealtime", SystemClock.elapsedRealtime())
                .apply();
    }
}
