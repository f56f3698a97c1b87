/*
 * Describes an ad source of type vast: the URI to call for an ad, the query arguments and headers
 * for that call, per-device extra parameters, and a payload stream that callers set later. read
 * layers these fields on top of whatever the base class reads. toJSON writes the URI, arguments
 * and headers back after the base fields. The extra parameters are filtered against the current
 * device type from the Device singleton at read time.
 */
package com.pelmevex.android.manifest;

import com.pelmevex.android.properties.Device;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VastAdSource extends AdSource {
    public static final String TYPE = "vast";
    
    private static final long serialVersionUID = 119446177512073790L;
    private String adCallUri;
    private Map<String, String> adCallRequestArgs;
    private Map<String, String> adCallHeaders;
    private Map<String, AdCallParams> extraAdCallParams;
    
    private InputStream payload = null;
    
    public VastAdSource() {
        super(TYPE);
    }
    
    public void setAdCallUri(String adCallUri) {
        this.adCallUri = adCallUri;
    }
    
    public String getAdCallUri() {
        return adCallUri;
    }
    
    public Map<String, String> getAdCallRequestArgs() {
        return adCallRequestArgs;
    }

    public Map<String, String> getAdCallHeaders() {
        return adCallHeaders;
    }
    
    public Map<String, AdCallParams> getExtraAdCallParams() { return extraAdCallParams; }
    
    public void setPayload(InputStream payload) {
        this.payload = payload;
    }

    public InputStream getPayload() {
        return this.payload;
    }

    /* ******************************************************************
     * JSON
     ******************************************************************** */
    
    @Override
    public void read(JSONObject in) throws JSONException {
    	// The base class reads its own keys first; the keys below are only added on top.
    	super.read(in);
    	
        // Each optional key is read only when present, so a missing key leaves its field as it
        // was, which is null on a fresh object.
        if (in.has("ad_call_uri")) {
            adCallUri = in.getString("ad_call_uri");
        }
        if (in.has("ad_call_request_args")) {
			adCallRequestArgs = new HashMap<String, String>();
			JSONObject requestArgsJson = in.getJSONObject("ad_call_request_args");
			// names() returns null for an empty object, so this check leaves an empty but non-null
			// map in that case.
			JSONArray members = requestArgsJson.names();
			if (members != null)
			{				
				for (int i = 0; i < members.length(); i++) {
					String key = members.getString(i);
					String value = requestArgsJson.getString(key);
					adCallRequestArgs.put(key, value);
				}
			}
		}
		
		if (in.has("ad_call_headers")) {
			adCallHeaders = new HashMap<String, String>();
			JSONObject headers_json = in.getJSONObject("ad_call_headers");
			
			JSONArray members = headers_json.names();
			if (members != null)
			{
				for (int i = 0; i < members.length(); i++) {
					String key = members.getString(i);
					String value = headers_json.getString(key);
					adCallHeaders.put(key, value);
				}
			}
		}
		
		// Only entries whose device value equals this device type are kept, keyed by that device
		// string, with every other key of the entry added as a parameter; entries without a device
		// key are skipped. For example, with device type tablet, the array [{device: phone, a: 1},
		// {device: tablet, b: x}] yields one map entry, tablet, holding b=x. A second matching
		// entry replaces the first.
		String deviceType = Device.getInstance().getDeviceType();
		if (in.has("additional_ad_call_params")) {
			extraAdCallParams = new HashMap<String, AdCallParams>();			
			JSONArray array =  in.getJSONArray("additional_ad_call_params");
			for (int i = 0; i < array.length(); i++)
			{
				JSONObject obj = array.getJSONObject(i);
				if (obj.has("device"))
				{
					AdCallParams adCallParams = new AdCallParams();
					String device = obj.getString("device");
					if (device.equals(deviceType))
					{
						JSONArray keynames = obj.names();
						if (keynames != null)
						{
							for (int j = 0; j < keynames.length(); j++){
								
								String key = keynames.getString(j);
								String value = obj.getString(key);
								if (!key.equals("device"))
								{
									adCallParams.Add(key,  value);
								}
							}
						}
						extraAdCallParams.put(device, adCallParams);
					}					
				}				
			}
		}		
    }

    @Override
    public void toJSON(JSONObject json) throws JSONException {
        // Only the URI and non-empty argument and header maps are written here; the per-device
        // extra parameters and the payload stay out of the JSON.
        super.toJSON(json);
        if (adCallUri != null) {
            json.put("ad_call_uri", adCallUri);
        }
        
        if (    adCallRequestArgs != null
            &&  adCallRequestArgs.size() > 0) {
            JSONObject adCallRequestArgsJson = new JSONObject();
            for (Map.Entry<String, String> entry : adCallRequestArgs.entrySet()) {
                adCallRequestArgsJson.put(entry.getKey(), entry.getValue());
            }
            json.put("ad_call_request_args", adCallRequestArgsJson);
        }
        
        if (    adCallHeaders != null
            &&  adCallHeaders.size() > 0) {
            JSONObject adCallHeadersJson = new JSONObject();
            for (Map.Entry<String, String> entry : adCallHeaders.entrySet()) {
                adCallHeadersJson.put(entry.getKey(), entry.getValue());
            }
            json.put("ad_call_headers", adCallHeadersJson);
        }        
    }

    
}
