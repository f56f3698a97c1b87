/*
 * Keeps the ad's JavaScript in step with the device media volume while it is registered.
 */
package com.pelmevex.android.viewability;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.utils.Loggy;

/**
 * Pushes media volume to the ad's JavaScript as a fraction of the music stream's maximum whenever
 * any system setting changes.
 */
public class VolumeContentObserver extends ContentObserver {

    private AudioManager audioManager;
    private AdViewActivity adViewActivity;

    public VolumeContentObserver(Handler handler, AdViewActivity adViewActivity) {
        super(handler);
        this.adViewActivity = adViewActivity;
        audioManager = (AudioManager)adViewActivity.getSystemService(Context.AUDIO_SERVICE);
    }

    public float currentVolumeRightNow() {
        // A fraction of the stream's maximum; for example step 9 of 15 gives 0.6.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Changes made through this observer itself are not delivered.
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // The volume step is divided by the stream's maximum in floating point, the same
        // calculation as currentVolumeRightNow.
        float volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        volume /= audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        adViewActivity.setVolumeForJS(volume);
        Loggy.adViewGroup("Volume now " + volume);
    }

    public void registerService() {
        final Context ctx = adViewActivity.getApplicationContext();
        ContentResolver contentResolver = ctx.getContentResolver();
        // Watches all of Settings.System, including descendant URIs, so any system setting change
        // triggers onChange, not only volume changes.
        contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    public void unregisterService() {
        // Uses the same application context resolver as registerService, and must be called to
        // stop callbacks to the activity.
        final Context ctx = adViewActivity.getApplicationContext();
        ContentResolver contentResolver = ctx.getContentResolver();
        contentResolver.unregisterContentObserver(this);
    }
}
