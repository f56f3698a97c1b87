package com.pelmevex.android.workflow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Files fetched together for one ad. The storage manager reports each through fetchDone; onDone
 * runs once: with true when every file is in, with false at the first failure.
 */
public abstract class DownloadSet implements Iterable<DownloadItem> {

    private final List<DownloadItem> items = new ArrayList<DownloadItem>();
    private int fetched;
    private boolean failed;
    private boolean finished;

    public void add(DownloadItem item) {
        items.add(item);
    }

    public int size() {
        return items.size();
    }

    @Override
    public Iterator<DownloadItem> iterator() {
        return items.iterator();
    }

    public synchronized boolean failed() {
        return failed;
    }

    /**
     * @param status 0 when the file is in place, -1 when it could not be fetched
     */
    public void fetchDone(String url, String file, int status) {
        synchronized (this) {
            if (finished) {
                return;
            }
            // Any nonzero status counts as a failure, not only -1.
            if (status != 0) {
                failed = true;
            } else if (++fetched < items.size()) {
                return;
            }
            // Set under the lock, so onDone runs once even when reports arrive on several threads.
            finished = true;
        }
        // Called outside the lock, so onDone can do lengthy work or call back into this set.
        onDone(!failed);
    }

    protected abstract void onDone(boolean success);
}
