/*
 * Downloads the app's manifests from a server. canTrackID fetches an init manifest by GET.
 * downloadManifest posts a ManifestRequest built from the context and, on a 200 reply, also stores
 * location taken from the reply headers in the Macros singleton. Both return the parsed JSON, or
 * null after logging any failure.
 */
package com.pelmevex.android.network;

import android.content.Context;

import com.pelmevex.android.geography.Address;
import com.pelmevex.android.manifest.ManifestRequest;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ManifestService extends PelmeVexNetworkService {

	public static JSONObject canTrackID(String base_manifest_url,
			String applicationName, Context context) {
		JSONObject initJson = null;
		String response = null;
		try {
			// The application name is appended with no separator, unlike downloadManifest: base B
			// and name A give BA here but B/A there.
			HttpURLConnection connection = (HttpURLConnection) new URL(
					(base_manifest_url + applicationName)).openConnection();
			try {
				connection.setRequestProperty("User-Agent", Device
						.getInstance().getUserAgent());
				BufferedInputStream responseStream = new BufferedInputStream(
						connection.getInputStream());
				response = Utils.convertStreamToString(responseStream);
				initJson = new JSONObject(response);
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Loggy.manifest(
					"Failed to download initmanifest: ", e);
		}
		return initJson;
	}

	public static JSONObject downloadManifest(String base_manifest_url,
			String applicationName, Context context) {
		JSONObject manifestJson = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					base_manifest_url + "/" + applicationName)
					.openConnection();
			setHeadersForConnection(connection);
			// Post request data
			ManifestRequest manifestRequest = new ManifestRequest(context);
			String postData = manifestRequest.toString();
			writeStream(connection, postData);
			// Get Response
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String response = readStream(connection);
				manifestJson = new JSONObject(response);
				// Get location information
				getLocationFromHeaders(connection);
			}
			connection.disconnect();
		} catch (Exception e) {
			Loggy.manifest(
					"Failed to download manifest: ", e);
		}

		return manifestJson;
	}

	/**
	 * Builds an Address from the reply headers and hands it to the Macros singleton via
	 * setAddress.
	 */
	private static void getLocationFromHeaders(HttpURLConnection connection) {
		Address address = new Address();
		address.parseHeaders(connection);
		Macros.getInstance().setAddress(address);
	}
}
