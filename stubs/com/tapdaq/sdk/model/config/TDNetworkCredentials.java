// Stand-in for the Tapdaq SDK (the adapters' host, not served); not Tapdaq's code.
// A network's credentials: named strings (e.g. "app_id", "app_key") and its ad unit ids.
package com.tapdaq.sdk.model.config;

import java.util.List;
import java.util.Map;

public class TDNetworkCredentials
{
    private final Map<String, String> strings;
    private final List<String> adUnitIDs;

    public TDNetworkCredentials(Map<String, String> strings, List<String> adUnitIDs)
    {
        this.strings = strings;
        this.adUnitIDs = adUnitIDs;
    }

    public String getCredentialsString(String key)
    {
        return strings.get(key);
    }

    public List<String> getAdUnitIDs()
    {
        return adUnitIDs;
    }
}
