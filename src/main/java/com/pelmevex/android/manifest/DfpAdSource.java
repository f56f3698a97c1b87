/*
 * Holds the settings of an ad source of type "doubleclick" and turns them into targeting strings.
 * read copies base_uri, uri_properties and ad_server_url from a manifest JSON object after the
 * parent has read its own fields. toJSON writes the same keys back, plus uri_mapping when that map
 * has entries. getUriProperties and getDFPargs both build a DfpEncodeQuery from device keywords
 * and the App's additional targeting features. getUriProperties also puts the stored
 * uri_properties in front, appends ";" and publishes the result as the %DFP_ARGS% macro, so it
 * must run after read to carry the manifest's value.
 */
package com.pelmevex.android.manifest;

import android.os.Build;

import com.pelmevex.android.manifest.interfaces.JSONReader;
import com.pelmevex.android.manifest.interfaces.StringifiedJSON;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.workflow.DfpEncodeQuery;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class DfpAdSource extends AdSource implements JSONReader, StringifiedJSON,
		Serializable {

	private static final long serialVersionUID = 212264964251945848L;

	public static final String TYPE = "doubleclick";

	/**
	 * Stays null unless the manifest holds "ad_server_url"; toJSON writes it only when set.
	 */
	private String adServerUrl = null;

	private String baseURI;

	/**
	 * Raw "uri_properties" text from the manifest; getUriPropertiesFromManifest may strip its
	 * semicolons in place.
	 */
	private String uriProperties;

	private HashMap<String, String> uriMapping = new HashMap<String, String>();


	public DfpAdSource() {
		super(DfpAdSource.TYPE);

	}

	public String getBaseURI() {
		return baseURI;
	}

	public String getAdServerUrl() {
		return this.adServerUrl;
	}

	/**
	 * Returns the literal "notAvailable" when the manifest gave no uri_properties.
	 */
	public String getUriPropertiesFromManifest(){
		if(uriProperties == null){
			return("notAvailable");
		}
		// The stripped value is written back to the field, so later calls to getUriProperties and
		// toJSON see it too; for example "a=1;b=2;" becomes "a=1b=2".
		uriProperties = uriProperties.replaceAll(";","");
		Loggy.adsource("DfpAdSource uriProperties ="+uriProperties);
    	return uriProperties;
	}
	
	
	/**
	 * Reads the "feat" entry of the App's additional targeting features and gives an empty string
	 * when that entry is absent.
	 */
	public String getFeatures(){
		String features = App.getInstance().getAdditionalTargetingFeatures().get("feat");
		if (features == null){
			return "";
		}
		return features;
	}
	
	
	/**
	 * The result is the manifest's uri_properties text, then the encoded query text, then a
	 * closing ";".
	 */
	public String getUriProperties() {
		
		DfpEncodeQuery query = new DfpEncodeQuery();
		query.setItems(getKeywords());
		Map<String, String> features = App.getInstance()
				.getAdditionalTargetingFeatures();
		if (features != null) {
			query.setItems(features, false);
		}
		Map<String, String> feat = App.getInstance()
		.getAdditionalTargetingFeatures();
		Loggy.adsource("DfpAdSource feat= "+feat);
		if (feat != null) {
			query.setItems(feat, false);
		}
		
		Loggy.adsource("DFP "+uriProperties + query.toString() + ";");
		
		// Stores the same string under %DFP_ARGS% in the shared macro map, replacing any earlier
		// value, so code that expands that macro gets the latest arguments.
		Macros.getInstance().macros.put("%DFP_ARGS%", uriProperties + query.toString() + ";");
		return uriProperties + query.toString() + ";";
	}

	/**
	 * Builds a fresh map on each call from current device and build values, so a change in carrier
	 * or connection shows up in the next query.
	 */
	public Map<String, String> getKeywords() {
		Map<String, String> keywords = new HashMap<String, String>();
		keywords.put("carrier", Device.getInstance().getCarrier());
		keywords.put("device", Build.MODEL);
		// Joins the prefix and the release with no separator, so release "9" gives "android9".
		keywords.put("os", "android"+Build.VERSION.RELEASE);
		keywords.put("connect", Device.getInstance().getConnection());
		keywords.put("manu", Build.MANUFACTURER);
		keywords.put("lang", Locale.getDefault().getLanguage());
		// Sends the library version constant declared in ManifestRequest.
		keywords.put("sdk", ManifestRequest.LIBRARY_VERSION);
		keywords.put("deviceid", Device.getInstance().getDeviceId());
		return keywords;
	}
	
	/**
	 * Builds the same query as getUriProperties but returns only its encoded text, without the
	 * uri_properties prefix, the trailing ";" or the macro update.
	 */
	public String getDFPargs(){
		DfpEncodeQuery query = new DfpEncodeQuery();
		query.setItems(getKeywords());
		Map<String, String> features = App.getInstance()
				.getAdditionalTargetingFeatures();
		if (features != null) {
			query.setItems(features, false);
		}
		
		Map<String, String> feat = App.getInstance()
		.getAdditionalTargetingFeatures();
		if (feat != null) {
			query.setItems(feat, false);
		}
		return query.toString();
	}

	/**
	 * Never returns null: a null field is first replaced with an empty map, and entries added
	 * through the returned map are written out by toJSON.
	 */
	public Map<String, String> getUriMapping() {

		if (this.uriMapping == null) {
			this.uriMapping = new HashMap<String, String>();
		}

		return this.uriMapping;

	}

	// ---------------------------------------------------------------
	// JSONREADER
	// ---------------------------------------------------------------

	@Override
	public void read(JSONObject o) throws JSONException {

		// The parent reads first; each key below is optional and leaves its field unchanged when
		// absent.
		super.read(o);

		if (o.has("base_uri")) {
			this.baseURI = o.getString("base_uri");
		}
		
		if (o.has("uri_properties")) {
			this.uriProperties = o.getString("uri_properties");
		}

		if (o.has("ad_server_url")) {
			Loggy.adsource("DfpAdSource jadserver_url ="+o.getString("ad_server_url"));
			adServerUrl = o.getString("ad_server_url");
		}

	}

	// ---------------------------------------------------------------
	// STRINGIFIEDJSON
	// ---------------------------------------------------------------

	@Override
	public void toJSON(JSONObject target) throws JSONException {

		super.toJSON(target);

		if (this.baseURI != null) {
			target.put("base_uri", this.baseURI);
		}
		
		if (this.uriProperties != null) {
			target.put("uri_properties", this.uriProperties);
		}
		
		if (this.adServerUrl != null){
			Loggy.adsource("dfpserver url not nil");
			target.put("ad_server_url", this.adServerUrl);
		}

		// uri_mapping is emitted only when the map has at least one entry, as a JSON object of its
		// string pairs.
		if (this.uriMapping != null && this.uriMapping.size() > 0) {

			JSONObject mapping = new JSONObject();
			Iterator<Entry<String, String>> iter = this.uriMapping.entrySet()
					.iterator();

			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				mapping.put(entry.getKey(), entry.getValue());
			}

			target.put("uri_mapping", mapping);

		}

	}

}
