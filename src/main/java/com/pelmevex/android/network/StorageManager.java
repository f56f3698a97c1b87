package com.pelmevex.android.network;

import com.pelmevex.android.workflow.DownloadSet;

import java.io.File;

/**
 * The asset cache: where files are kept, and fetching a set of them in the background.
 */
public interface StorageManager {

    String baseDir();

    File getAssetBasePath();

    void stop();

    /**
     * Returns without waiting for the files to arrive.
     */
    void fetch(DownloadSet downloadSet);
}
