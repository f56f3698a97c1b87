// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
// A yes/no setting that the app may also leave unknown.
package com.tapdaq.sdk;

public enum STATUS
{
    TRUE, FALSE, UNKNOWN
}
