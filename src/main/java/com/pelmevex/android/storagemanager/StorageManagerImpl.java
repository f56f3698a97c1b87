/*
 * Downloads the items of a DownloadSet to files on external storage. A lazily created singleton
 * owns a bounded thread pool. fetch(DownloadSet) queues one task per item, and each task does one
 * of two things: it skips a file that is already cached, or it downloads the file with a shared
 * Apache HTTP client, inflating gzip bodies. Each task reports 0 for success or -1 for failure
 * through downloadSet.fetchDone. baseDir names a folder under the app's external cache directory.
 * stop shuts the pool down and drops the singleton, so the next getInstance builds a new manager.
 */
package com.pelmevex.android.storagemanager;

import android.content.Context;

import com.pelmevex.android.network.StorageManager;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;
import com.pelmevex.android.workflow.DownloadItem;
import com.pelmevex.android.workflow.DownloadSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class StorageManagerImpl implements StorageManager {

    /**
     * Cleared by stop(), so a getInstance call after stop builds a fresh manager with a new pool.
     */
    private static StorageManagerImpl instance = null;
    /**
     * Static, so it is shared by every task and every manager instance and outlives stop(); it is
     * built by the first fetch task that finds it null.
     */
    private static DefaultHttpClient httpClient;

    /**
     * Synchronized so concurrent first calls create only one manager; only the first caller's
     * context is kept and later contexts are ignored.
     */
    public static synchronized StorageManagerImpl getInstance(Context context) {
        if (instance == null)
            instance = new StorageManagerImpl(context);
        return instance;
    }

    private final Context context;
    private final ThreadPoolExecutor executor;

    /**
     * Bytes copied per read when writing a download to disk.
     */
    private static final int READ_BUFFER_SIZE = 16 * 1024;
    private static final int EXECUTOR_MAX_POOL_SIZE = 8;
    private static final int EXECUTOR_CORE_POOL_SIZE = 0;
    private static final int EXECUTOR_QUEUE_SIZE = 200;
    /**
     * Idle time, counted in TIME_UNIT, after which a pool thread exits.
     */
    private static final int KEEP_ALIVE_TIME = 1000;

    private static final TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;

    private StorageManagerImpl(Context context) {
        this.context = context;

        // With a core size of 0, threads start only as needed, up to 8, and exit after 1 second of
        // idle time. A 201st waiting task runs on the thread that queues it.
        executor = new ThreadPoolExecutor(EXECUTOR_CORE_POOL_SIZE, EXECUTOR_MAX_POOL_SIZE,
                KEEP_ALIVE_TIME, TIME_UNIT, new ArrayBlockingQueue<Runnable>(EXECUTOR_QUEUE_SIZE),
                new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * Builds a client whose thread-safe connection manager lets the up to 8 pool threads share one
     * instance. Connecting may take up to 120 s, and each socket read waits up to 60 s. http is
     * registered on port 80 and https on port 443, the https side using the browser-compatible
     * hostname check. Cookies are kept in a fresh in-memory store.
     */
    private DefaultHttpClient getHttpClient() {
        X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 120000);
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
        ConnManagerParams.setMaxTotalConnections(params, 1000);
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(100));

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        sf.setHostnameVerifier(hostnameVerifier);
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", sf, 443));

        ClientConnectionManager connManager = new ThreadSafeClientConnManager(params, schemeRegistry);
        DefaultHttpClient apacheClient = new DefaultHttpClient(connManager, params);
        apacheClient.setCookieStore(new BasicCookieStore());

        // Sets the default proxy to a copy of NO_HOST, the library's marker value for no proxy.
        HttpHost proxy = new HttpHost(ConnRouteParams.NO_HOST);
        apacheClient.getParams().setParameter(ConnRouteParams.DEFAULT_PROXY, proxy);

        return apacheClient;
    }

    /**
     * Only the first Content-Encoding header is checked, ignoring case; a missing header means the
     * body is read as is.
     */
    private boolean isGzipped(HttpResponse response) {
        Header header = response.getFirstHeader("Content-Encoding");
        return header != null && header.getValue().equalsIgnoreCase("gzip");
    }

    /**
     * Queues one download and returns false at once without waiting. The outcome reaches the
     * caller only through downloadSet.fetchDone, called from a pool thread, or from the calling
     * thread when the queue is full and CallerRunsPolicy runs the task there. Synchronized on the
     * manager, so queueing is serialized but the downloads are not.
     */
    private synchronized boolean fetch(DownloadSet downloadSet, DownloadItem downloadItem) {
        executor.execute(new Runnable() {
            // Kept as task fields so the error path can close whatever streams were opened; zis is
            // either the gzip wrapper or the same stream as is.
            InputStream is;
            FileOutputStream fos;
            InputStream zis;

            @Override
            public void run() {
                final String url = downloadItem.url.replaceAll("\\s", "");
                final String file = downloadItem.file;
                final long size = downloadItem.size;

                Loggy.storage("fetching " + url + " to " + file);

                File outFile = new File(file);
                // An existing file counts as cached when its length equals the expected size or
                // when the expected size is 0. For example, size 5000 with a 3000-byte file on
                // disk leads to a fresh download that overwrites it.
                if (outFile.exists()) {
                    if (outFile.length() == size || size == 0) {
                        Loggy.storage("cached asset validation passed or size defined as zero an file exists... skipping fetch " + file);
                        downloadSet.fetchDone(url, file, 0);
                        return;
                    } else {
                        Loggy.storage("file size mismatch manifest size " + size + " actual size " + outFile.length() + " " + url + " will be redownloaded");
                    }
                }

                // Without mounted external storage the item fails with -1 before any network use.
                if (!Utils.isSdCardPresent()) {
                    downloadSet.fetchDone(url, file, -1);
                    return;
                }

                if (httpClient == null) {
                    httpClient = getHttpClient();
                }

                HttpGet get = new HttpGet(url);
                HttpResponse response;

                // Protocol and I/O errors are handled the same way: they are logged and reported
                // as -1, and no file is written.
                try {
                    response = httpClient.execute(get);
                } catch (ClientProtocolException e) {
                    Loggy.storage("Fetch failed for " + url, e);
                    downloadSet.fetchDone(url, file, -1);
                    return;
                } catch (IOException e) {
                    Loggy.storage("Fetch failed for " + url, e);
                    downloadSet.fetchDone(url, file, -1);
                    return;
                }

                int statusCode = response.getStatusLine().getStatusCode();

                // Any status but 200 counts as a failure, other 2xx codes included.
                if (statusCode != HttpStatus.SC_OK) {
                    Loggy.storage(url + " failed to download. HttpResponse: " + statusCode);
                    // The body is not read, so the request is aborted to give its connection back.
                    get.abort();
                    downloadSet.fetchDone(url, file, -1);
                    return;
                }

                // Counts the decoded bytes written; it is used only in the success log line.
                long bytesRead = 0;
                try {
                    is = response.getEntity().getContent();
                    zis = is;

                    // Gzip bodies are inflated before writing, so the file holds decoded content,
                    // and that decoded length is what the cached-size check compares on later
                    // runs.
                    if (isGzipped(response)) {
                        zis = new GZIPInputStream(is);
                    }

                    // Opening the output truncates any older file of the wrong size left from the
                    // cached check.
                    fos = new FileOutputStream(outFile);

                    byte buf[] = new byte[READ_BUFFER_SIZE];
                    int length;
                    while ((length = zis.read(buf)) != -1) {
                        bytesRead += length;
                        fos.write(buf, 0, length);
                    }
                    fos.flush();
                    fos.close();
                    zis.close();
                    is.close();
                } catch (Exception e) {
                    Loggy.storage("Fetch failed for " + url, e);
                    downloadSet.fetchDone(url, file, -1);
                    try {
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                        zis.close();
                        is.close();
                    } catch (Exception e2) {
                    }
                    // A part-written file would pass as cached next time.
                    outFile.delete();
                    return;
                }

                Loggy.storage("StorageManager.fetchDone(" + url + ", " + file + ", " + bytesRead + ")");
                downloadSet.fetchDone(url, file, 0);
            }
        });

        // Logged after execute, so the task may already have logged or even finished by now.
        Loggy.storage("StorageManager.fetch(" + downloadItem.url + ", " + downloadItem.file + ")");
        return false;
    }

    @Override
    public synchronized String baseDir() {
        final String dir = "/.hide";

        if (Utils.isSdCardPresent() && context.getExternalCacheDir() != null) {
            String path = context.getExternalCacheDir().toString() + dir;
            File base = new File(path);
            base.mkdirs();
            Loggy.storage("StorageManager.baseDir(): " + path);
            return path;
        } else {
            return "";
        }
    }

    @Override
    public File getAssetBasePath() {
        // Calls baseDir() anew each time, so the result follows the current storage state; when
        // storage is absent it is a File built from an empty path.
        return new File(baseDir());
    }

    @Override
    public void stop() {
        Loggy.storage("shutting down...");

        if (executor != null)
            executor.shutdownNow();

        instance = null;
    }

    @Override
    public void fetch(DownloadSet downloadSet) {
        for (DownloadItem downloadItem : downloadSet) {
            fetch(downloadSet, downloadItem);
            // Stop queueing further items once the set has failed.
            if (downloadSet.failed()) {
                return;
            }
        }
    }
}
