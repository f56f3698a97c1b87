// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
// An adapter's state: WAITING until its network has started, then READY, or FAILED or TIMEOUT.
package com.tapdaq.sdk.common;

public enum TDAdapterStatus
{
    WAITING, READY, FAILED, TIMEOUT
}
