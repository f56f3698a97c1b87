// Stand-in for ZPlay's CysaRel ad SDK (not served); not ZPlay's code.
// Hears how a requested ad loads.
package com.cysarel;

public interface PlayPreloadingListener
{
    void onLoadFinished();

    void onLoadFailed(int code, String message);
}
