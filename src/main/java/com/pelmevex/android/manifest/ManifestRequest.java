/*
 * Builds the JSON body that asks the server for a manifest. It uses the session id, the
 * application id, the library version and a DeviceInfo made from the Android Context at
 * construction. toJSON fills "session", "version", "sdk", "application_id" and "device_info", logs
 * the object and returns it; toString renders that JSON, or gives an empty string if rendering
 * fails.
 */
package com.pelmevex.android.manifest;

import android.content.Context;

import com.pelmevex.android.manifest.interfaces.StringifiedJSON;
import com.pelmevex.android.utils.Loggy;

import org.json.JSONException;
import org.json.JSONObject;

public class ManifestRequest implements StringifiedJSON {

	/**
	 * Also sent as the "sdk" keyword by DfpAdSource.
	 */
	public static final String LIBRARY_VERSION = "1.8.3";
	public static final String LIBRARY_BUILD_VERSION = "001";

	String sessionId;
	String applicationId;
	final DeviceInfo deviceInfo;

	public ManifestRequest(Context context) {
		this.deviceInfo = new DeviceInfo(context);
	}

	public String toString() {

		try {
			return this.toJSON().toString();
		} catch (JSONException ex) {
			// should suppress exception.
		}

		return "";
	}

	/**********************************************************************
	 * STRINGIFIEDJSON METHODS
	 **********************************************************************/

	public void toJSON(JSONObject object) throws JSONException {

		// putOpt leaves a key out when its value is null, so an unset session or application id is
		// simply omitted.
		object.putOpt("session", this.getSessionId());
		object.putOpt("version", this.getVersion());
		object.putOpt("sdk", this.getVersion() + "." + this.getBuildVersion());
		object.putOpt("application_id", this.getApplicationId());

		object.putOpt("device_info", this.deviceInfo.toJSON());
	}

	public JSONObject toJSON() throws JSONException {

		JSONObject object = new JSONObject();

		this.toJSON(object);

		Loggy.manifest("" + object);

		return object;

	}

	/**********************************************************************
	 * HELPERS
	 **********************************************************************/

	public String getSessionId() {
		return this.sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getApplicationId() {
		return this.applicationId;
	}

	public void setApplicationId(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getBuildVersion() {
		return ManifestRequest.LIBRARY_BUILD_VERSION;
	}

	public String getVersion() {
		return ManifestRequest.LIBRARY_VERSION;
	}

}
