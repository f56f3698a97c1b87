/*
 * Reads the settings of a mediation ad call from a manifest object: the call URI, HTTP method
 * name, request arguments and headers, and keeps the object's raw JSON text. The request arguments
 * feed three outputs. getJson builds a JSON object with macro values substituted, replaceMapMacros
 * rewrites the arguments in place from the macro map, and getURL appends them to the call URI as a
 * query. Reading a call URI marks the source as a mediation workflow.
 */
package com.pelmevex.android.manifest;

import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediationSource extends AdSource implements Serializable {

	private static final long serialVersionUID = 7526471155622776147L;
	public static String TYPE = "mediation";
	private String adCallUri = null;
	private String call_method;
	/**
	 * Both maps stay null until read finds their key, and the getters then return null.
	 */
	private Map<String, String> adCallRequestArgs;
	private Map<String, String> adCallHeaders;
	/**
	 * Full text of the last object passed to read, stored before any key is parsed.
	 */
	private String jsonObj;
	
	/**
	 * Indicator that this manifest is being used for mediationSource.
	 */
	private boolean mediationWorkflow; 
	public String getAdCallUri() {
		return this.adCallUri;
	}
	public String getCall_method() {
		return this.call_method;
	}

	public Map<String, String> getAdCallRequestArgs() {
		return this.adCallRequestArgs;
	}
	public Map<String, String> getAdCallHeaders() {
		return this.adCallHeaders;
	}
	public String getJSONObject(){
		return this.jsonObj;
	}
	
	// ---------------------------------------------------------------
	// JSONREADER
	// ---------------------------------------------------------------

	public void read(JSONObject o) throws JSONException {

		this.jsonObj = o.toString();

		if (o.has("ad_call_uri")) {
			this.adCallUri = o.getString("ad_call_uri");
		}

		if (o.has("call_method")) {
			this.call_method = o.getString("call_method");
		}

		if (o.has("ad_call_request_args")) {

			this.adCallRequestArgs = new HashMap<String, String>();
			JSONObject callRequestArgs = o
					.getJSONObject("ad_call_request_args");
			JSONArray names = callRequestArgs.names();
			if (names != null) {
				for (int i = 0; i < names.length(); i++) {
					String name = names.getString(i);
					String value = callRequestArgs.getString(name);
					this.adCallRequestArgs.put(name, value);
				}
			}
		}

		if (o.has("ad_call_headers")) {
			this.adCallHeaders = new HashMap<String, String>();
			JSONObject callHeaders = o.getJSONObject("ad_call_headers");
			JSONArray names = callHeaders.names();
			if (names != null) {
				for (int i = 0; i < names.length(); i++) {
					String name = names.getString(i);
					String value = callHeaders.getString(name);
					this.adCallHeaders.put(name, value);
				}
			}

		}

		// If we have uri then set it as mediation workflow
		if (adCallUri != null) {
			mediationWorkflow = true;
		}
	}

	/**
	 * Each argument goes through ordered checks. The key "timestamp" always gets
	 * Utils.getTimeStamp(); otherwise a value that is a macro name gets that macro's value;
	 * otherwise the key "location" gets %LAT% and %LONG% joined by a comma; otherwise the literal
	 * value is used. For example, "lat" mapped to "%LAT%" yields the latitude macro value, and a
	 * "location" whose value is a macro name takes the macro branch.
	 */
	public JSONObject getJson() throws JSONException {
		
		JSONObject json = new JSONObject();
		if (this.adCallRequestArgs != null && this.adCallRequestArgs.size()>0){
			Map<String,Object> macrosMap = Macros.getInstance().macros;	
			for (Map.Entry<String,String> entry: this.adCallRequestArgs.entrySet()){
				//Check if key is timestamp
				if (entry.getKey().equals("timestamp")){
					json.put(entry.getKey(), Utils.getTimeStamp());
				}
				else if (macrosMap.containsKey(entry.getValue())){
					json.put(entry.getKey(), macrosMap.get(entry.getValue()));
				}
				else if(entry.getKey().equals("location")){
					json.put(entry.getKey(), macrosMap.get("%LAT%")+ "," + macrosMap.get("%LONG%"));
				}
				else{
					json.put(entry.getKey(), entry.getValue());
				}
			}
			
			// "adUri" is added only when there are arguments, so with none the result is an empty
			// object.
			json.put("adUri", this.adCallUri);
		}	
		return json;
	}
	
	/**
	 * Rewrites each argument whose value is a macro name with String.valueOf of that macro's
	 * value, so "%LAT%" with a macro value of 12.5 becomes "12.5". Only one pass is made, so a
	 * substituted value that is itself a macro name stays as it is. Replacing the values of
	 * existing keys during iteration does not change the HashMap's structure, so the loop can
	 * continue.
	 */
	public void replaceMapMacros(){
		if (this.adCallRequestArgs != null && this.adCallRequestArgs.size()>0){
			Map<String,Object> macrosMap = Macros.getInstance().macros;	
			for (Map.Entry<String,String> entry: this.adCallRequestArgs.entrySet()){
				if (macrosMap.containsKey(entry.getValue())){
					adCallRequestArgs.put(entry.getKey(), String.valueOf(macrosMap.get(entry.getValue())));
				}
			}
		}
	}
	
	/*
	 * This returns the URL for mediation adcall
	 */
	public String getURL(){
		StringBuilder url = new StringBuilder();
		url.append(this.adCallUri);
		// With no request args read, the URL is the URI alone.
		if (adCallRequestArgs == null) {
			return url.toString();
		}
		int count = 0;
		// Args are appended without encoding in HashMap order, e.g. "a=1&b=2", directly after the
		// URI, so the URI must already end in '?' or '&'.
		for (Map.Entry<String, String> entry: adCallRequestArgs.entrySet()){
			// The counter marks the last entry, which gets no trailing "&"; an empty map leaves
			// just the URI.
			if(count != adCallRequestArgs.size()-1){
				url.append(entry.getKey()+"="+entry.getValue()+"&");
			}
			else{
				url.append(entry.getKey()+"="+entry.getValue());
			}
			count++;
		}
		return url.toString();
	}
	
	/**
	 * Lets callers set the flag directly, overriding what read decided.
	 */
	public void setMediationWorkflow(boolean mediationWorkflow) {
		this.mediationWorkflow = mediationWorkflow;
	}
	public boolean getMediationWorkflow(){
		return this.mediationWorkflow;
	}
}
