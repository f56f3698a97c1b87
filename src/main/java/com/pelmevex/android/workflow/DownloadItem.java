package com.pelmevex.android.workflow;

/**
 * One file to fetch into the asset cache. A size of 0 accepts any cached copy.
 */
public class DownloadItem {

    public final String url;
    public final String file;
    public final long size;

    public DownloadItem(String url, String file, long size) {
        this.url = url;
        this.file = file;
        this.size = size;
    }
}
