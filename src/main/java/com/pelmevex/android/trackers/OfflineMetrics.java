package com.pelmevex.android.trackers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelmevex.android.network.AdServerService;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Metric URLs that could not be sent, kept in a database until the device is online; addDelayed
 * sends them a little later, in order, and drops each one sent.
 */
public class OfflineMetrics extends SQLiteOpenHelper {

    private static final String TABLE = "metrics";
    private static final long DELAY_SECONDS = 5;

    private static OfflineMetrics instance;

    private final Context context;
    /**
     * A single thread runs both direct sends and flushes of kept metrics, one at a time, in the
     * order they were submitted.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private boolean delayed;

    public static synchronized OfflineMetrics getInstance(Context context) {
        if (instance == null) {
            // The singleton outlives any activity, so it keeps the application context.
            instance = new OfflineMetrics(context.getApplicationContext());
        }
        return instance;
    }

    private OfflineMetrics(Context context) {
        super(context, "pelmevex_metrics.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any change of schema version drops every kept metric.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public boolean isInternetAvailable() {
        return Utils.isNetworkConnected(context);
    }

    /**
     * Synchronized so that inserts from the sender thread and from callers do not interleave with
     * the deletes in sendKept.
     */
    public synchronized void addMetricURLToDB(String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Sends a metric the ad page raised; it is kept for later if sending fails.
     */
    public void postMetricEventViaWebView(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdServerService.getAdFromAdServer(url);
                } catch (Exception e) {
                    Loggy.tracker("keeping metric for later " + url, e);
                    addMetricURLToDB(url);
                }
            }
        });
    }

    /**
     * True when kept metrics can be sent now: online, some kept, and no send already waiting
     * unless force is given.
     */
    public synchronized boolean canRunMetrics(boolean force) {
        // The row count is read only when online, because && short-circuits. force bypasses only
        // the waiting-send check.
        return (force || !delayed) && isInternetAvailable()
                && DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE) > 0;
    }

    public synchronized void addDelayed() {
        // Stays true until sendKept finishes, so canRunMetrics(false) refuses to start a second
        // flush in the meantime.
        delayed = true;
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                sendKept();
            }
        }, DELAY_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Stops at the first metric that fails, keeping it and the ones after it.
     */
    private void sendKept() {
        try {
            Cursor cursor;
            // Only the database calls hold this object's lock. The network sends between them do
            // not, so new metrics can be added during a flush.
            synchronized (this) {
                // Ordered by the AUTOINCREMENT _id, so metrics are sent in the order they were
                // kept.
                cursor = getReadableDatabase().query(TABLE, new String[] { "_id", "url" }, null, null, null, null, "_id");
            }
            try {
                while (cursor.moveToNext()) {
                    AdServerService.getAdFromAdServer(cursor.getString(1));
                    synchronized (this) {
                        // A row is deleted only after its send has returned. A send that throws
                        // ends the loop and keeps that row and every later one.
                        getWritableDatabase().delete(TABLE, "_id = ?", new String[] { cursor.getString(0) });
                    }
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            Loggy.tracker("kept metrics not sent", e);
        } finally {
            synchronized (this) {
                // Cleared even after a failure, so a later addDelayed can flush again.
                delayed = false;
            }
        }
    }
}
