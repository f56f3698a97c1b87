// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
// The app's listener for a request; the host hands it on with the request.
package com.tapdaq.sdk.listeners;

public class TMAdListenerBase
{
}
