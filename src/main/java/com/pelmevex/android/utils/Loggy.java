/*
 * Wraps android.util.Log with one fixed tag per component. Helpers taking only a message write at
 * info level. Helpers taking a Throwable write at debug level with its stack trace. All helpers go
 * through the two log methods, which do nothing while the static Enabled flag is false. logAll
 * writes long messages as a series of 1024-character debug entries.
 */
package com.pelmevex.android.utils;

import android.util.Log;

public class Loggy {

    /**
     * Public, mutable and read on every call, so setting it to false anywhere silences every
     * helper and logAll at once.
     */
    public static boolean Enabled = true;

    /**
     * Info level; the message is passed whole, with no splitting.
     */
    public static void log(String category, String msg) {
        if (Enabled)
            Log.i(category, msg);
    }

    /**
     * Debug level with the Throwable's stack trace, a lower level than the message-only form.
     */
    public static void log(String category, String msg, Throwable t) {
        if (Enabled)
            Log.d(category, msg, t);
    }

    public static final String SERVICE = "PelmeVexService";

    public static void service(String msg) {
        log(SERVICE, msg);
    }

    public static final String PROXY = "PelmeVexProxy";

    public static void proxy(String msg) {
        log(PROXY, msg);
    }

    public static final String ACTIVITY = "AdViewActivity";

    public static void activity(String msg) {
        log(ACTIVITY, msg);
    }

    public static final String ADVIEWGROUP = "AdViewGroup";

    public static void adViewGroup(String msg) {
        log(ADVIEWGROUP, msg);
    }

    public static final String PLAYER = "PelmeVexPlayer";

    public static void player(String msg) {
        log(PLAYER, msg);
    }

    public static final String CONTROLLER = "AdController";

    public static void controller(String msg) {
        log(CONTROLLER, msg);
    }

    public static final String DELEGATE = "Delegate";

    public static void delegate(String msg) {
        log(DELEGATE, msg);
    }

    public static final String STORAGE = "StorageManager";

    public static void storage(String msg) {
        log(STORAGE, msg);
    }

    public static final String MANIFEST = "ManifestManager";

    public static void manifest(String msg) {
        log(MANIFEST, msg);
    }

    public static final String SCRIPT = "ScriptManager";

    public static void script(String msg) {
        log(SCRIPT, msg);
    }

    public static void service(String msg, Throwable t) {
        log(SERVICE, msg, t);
    }

    public static void proxy(String msg, Throwable t) {
        log(PROXY, msg, t);
    }

    public static void activity(String msg, Throwable t) {
        log(ACTIVITY, msg, t);
    }

    public static void player(String msg, Throwable t) {
        log(PLAYER, msg, t);
    }

    public static void controller(String msg, Throwable t) {
        log(CONTROLLER, msg, t);
    }

    public static void delegate(String msg, Throwable t) {
        log(DELEGATE, msg, t);
    }

    public static void storage(String msg, Throwable t) {
        log(STORAGE, msg, t);
    }

    public static void manifest(String msg, Throwable t) {
        log(MANIFEST, msg, t);
    }

    public static final String WORKFLOW = "workflow";

    public static void workflow(String msg) {
        log(WORKFLOW, msg);
    }

    public static final String ADSOURCE = "AdSourceManager";

    public static void adsource(String msg) {
        log(ADSOURCE, msg);
    }

    public static void adsource(String msg, Throwable t) {
        log(ADSOURCE, msg, t);
    }

    public static final String ADPROVIDER = "AdSourceProvider";

    public static void adprovider(String msg) {
        log(ADPROVIDER, msg);
    }

    public static void adprovider(String msg, Throwable t) {
        log(ADPROVIDER, msg, t);
    }

    public static final String FACEBOOK = "Facebook";

    public static void facebook(String msg, Throwable t) {
        log(FACEBOOK, msg, t);
    }

    public static final String TRACKER = "Tracker";

    public static void tracker(String msg) {
        log(TRACKER, msg);
    }

    public static void tracker(String msg, Throwable t) {
        log(TRACKER, msg, t);
    }

    public static final String API = "PelmeVexAPI";

    /**
     * The bare name API in the argument refers to the String constant, since a name used as a
     * value resolves to the field, not to this method.
     */
    public static void API(String msg) {
        log(API, msg);
    }

    public static void API(String msg, Throwable t) {
        log(API, msg, t);
    }

    /**
     * Splits msg into consecutive 1024-character pieces, each logged as its own debug entry, so a
     * long text is not cut off by logcat's per-entry size limit.
     */
    public static void logAll(String tag, String msg) {

        if (!Enabled)
            return;

        final int CHUNK_SIZE = 1024;

        int len = msg.length();

        // Messages under 1024 characters go out in one call. A message of exactly 1024 characters
        // takes the loop, as one chunk with no remainder.
        if (len < CHUNK_SIZE) {
            Log.d(tag, msg);
            return;
        }

        // For example, a 2500-character message gives chunkCount 2 and remaining 452, so the
        // pieces are 0-1024, 1024-2048 and then 2048-2500.
        int chunkCount = len / CHUNK_SIZE;
        int remaining = len % CHUNK_SIZE;

        for (int i = 0; i < chunkCount; i++) {
            int start = i * CHUNK_SIZE;
            int end = CHUNK_SIZE + start;
            Log.d(tag, msg.substring(start, end));
        }

        // Skipped when the length is an exact multiple of 1024, e.g. 2048 gives just two pieces.
        if (remaining != 0) {
            int start = len - remaining;
            // end always equals len, so the last piece runs to the end of the message.
            int end = remaining + start;
            Log.d(tag, msg.substring(start, end));
        }
    }

    public static void init() {
    }

    public static void hideAll() {
    }

    public static void show(String category) {
    }

    public static void hide(String category) {
    }

    public static void showAll() {
    }
}
