// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
// A network's place in a request's waterfall.
package com.tapdaq.sdk.model.waterfall;

public class TDWaterfallItem
{
}
