/*
 * Parses a server manifest JSON object into session data, ad sources, developer info, templates,
 * creatives and assets, and renders most of it back to JSON. read runs in a fixed order: the
 * metadata with the required "date", "ttl" and "version" keys, then the MBCD flag, which it pushes
 * into the App, Device and Macros singletons. It goes on with zone ad variables, the primary ad
 * source built through AdSourceFactory, optional mediation and additional sources, the developer,
 * templates, creatives and assets, and ends with the tracker manager. The lookup methods read the
 * concurrent maps that read rebuilds. One static date format converts dates both ways in UTC, and
 * callers synchronize on it.
 */
package com.pelmevex.android.manifest;

import android.annotation.SuppressLint;

import com.pelmevex.android.adsourceproviders.AdSourceManagerImpl;
import com.pelmevex.android.manifest.interfaces.JSONReader;
import com.pelmevex.android.manifest.interfaces.StringifiedJSON;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Manifest implements JSONReader, StringifiedJSON, Serializable {
	private static final long serialVersionUID = 3812575675479971658L;

	/************************************************************************
	 * Utilities
	 ************************************************************************/

	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	static {
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Starts from the current time plus one day in UTC. That value is returned when text is null,
	 * or when it does not match "yyyy-MM-dd HH:mm", because the ParseException is swallowed.
	 */
	public static Calendar parseDatetime(String text) {
		GregorianCalendar out = new GregorianCalendar(
				TimeZone.getTimeZone("UTC"));
		out.add(Calendar.DAY_OF_YEAR, 1);

		if (text == null) {
			return out;
		}

		// SimpleDateFormat keeps mutable state and is not thread-safe, so every parse and format
		// locks the one shared instance.
		synchronized (dateFormat) {
			try {
				// The format reads and writes dates in UTC, the calendar's zone.
				out.setTime(dateFormat.parse(text));
			} catch (ParseException ex) {
			}
		}

		return out;
	}

	/**
	 * Formats to minute precision in UTC, so seconds are dropped and parsing the result gives back
	 * only the minute.
	 */
	public static String toDateString(Calendar cal) {
		synchronized (dateFormat) {
			return dateFormat.format(cal.getTime());
		}
	}

	/**
	 * Held in memory only, through the setter and getter; neither read nor toJSON touches it.
	 */
	String etag = null;

	public void setETag(String etag) {
		this.etag = etag;
	}

	public String getETag() {
		return this.etag;
	}

	/************************************************************************
	 * Statics
	 ************************************************************************/

	public static long MIN_TTL = 1000 * 60 * 5; // 5 minutes
	/**
	 * Both TTL limits are in milliseconds: 5 minutes is 300000 and 1 hour is 3600000.
	 */
	public static long MAX_TTL = 1000 * 60 * 60; // 1 hour
	/**
	 * Key of the optional boolean manifest flag that read passes to App.setMBCD.
	 */
	public static String MBCD_STR = "mbcd";

	/************************************************************************
	 * Metadata
	 ************************************************************************/
	String session;
	Calendar date;
	/**
	 * Copied as given from the manifest's "ttl" value.
	 */
	long ttl;
	String version;

	private boolean offlineMetrics;

	/************************************************************************
	 * Objects
	 ************************************************************************/

	ConcurrentMap<String, Asset> assets = new ConcurrentHashMap<String, Asset>();
	/**
	 * Creatives and templates are keyed by their ids and assets by their string ids; read fills
	 * each map, and a repeated id keeps only the last element.
	 */
	ConcurrentMap<Long, Creative> creatives = new ConcurrentHashMap<Long, Creative>();
	ConcurrentMap<Long, Template> templates = new ConcurrentHashMap<Long, Template>();

	/************************************************************************
	 * More objects.
	 ************************************************************************/
	Developer developer;
	AdSource adSource;
	/**
	 * Each zone maps to its ad sources, sorted by AdSource.AdSourceSourceOrderComparer once read
	 * has added them.
	 */
	ConcurrentMap<String, List<AdSource>> additional_ad_sources = new ConcurrentHashMap<String, List<AdSource>>();
	MediationSource mediationSource;

	/**
	 * Maps a zone name to the AdVariable list built from that zone's "Product_Variables" array.
	 */
	private ConcurrentMap<String, List<AdVariable>> ad_variables = new ConcurrentHashMap<String, List<AdVariable>>();
	public ConcurrentMap<String, List<AdVariable>> getAd_variables() {
		return ad_variables;
	}
	public void setAd_variables(
			ConcurrentMap<String, List<AdVariable>> ad_variables) {
		this.ad_variables = ad_variables;
	}

	public Asset getAsset(String assetId) {
		return assets.get(assetId);
	}

	public Creative getCreative(Long creativeId) {
		return creatives.get(creativeId);
	}

	/**
	 * Recreates the map if it is null before looking up, so an unknown id gives null instead of an
	 * exception.
	 */
	public Template getTemplate(Long templateId) {
		if (templates == null) {
			templates = new ConcurrentHashMap<Long, Template>();
		}
		return templates.get(templateId);
	}

	public ConcurrentMap<String, Asset> getAssets() {
		return this.assets;
	}

	public ConcurrentMap<Long, Creative> getCreatives() {
		return this.creatives;
	}

	public AdSource getAdSource() {
		return this.adSource;
	}

	public String getSession() {
		return session;
	}

	/**
	 * @param session
	 *            the session to set
	 */
	public void setSession(String session) {
		this.session = session;
	}

	public Calendar getDate() {
		return date;
	}

	public long getTTL() {
		return ttl;
	}

	public String getVersion() {
		return version;
	}

	public Developer getDeveloper() {
		return developer;
	}

	public MediationSource getMediationSource() {
		return mediationSource;
	}

	public boolean hasOfflineMetrics() {
		return offlineMetrics;
	}

	// ---------------------------------------------------------------
	// JSONREADER
	// ---------------------------------------------------------------

	public void read(JSONObject o) throws JSONException {

		if (o.has("session")) {
			this.session = o.getString("session");
		}

		// "date", "ttl" and "version" are required: getString and getLong throw JSONException when
		// they are missing, and fields set so far stay in place. A date that is present but
		// unparsable becomes one day from now.
		this.date = parseDatetime(o.getString("date"));
		this.ttl = o.getLong("ttl");

		// offlineMetrics defaults to false when the key is absent, so a value from an earlier read
		// does not carry over.
		if (o.has("offlineMetrics")) {
			this.offlineMetrics = o.getBoolean("offlineMetrics");
		} else {
			this.offlineMetrics = false;
		}

		this.version = o.getString("version");

		// ---------------------------------------------------------------
		// Parse MBCD flag
		// ---------------------------------------------------------------

		App.getInstance().setMBCD(false);
		// The flag was reset to false just above, so a manifest without the key clears a true
		// value left by an earlier manifest.
		if (o.has(Manifest.MBCD_STR)) {
			App.getInstance().setMBCD(o.getBoolean(Manifest.MBCD_STR));
		}

		// With the flag on, the stored latitude and longitude become 0.0 and the device id is
		// overwritten with a constant before later code reads them.
		if (App.getInstance().isMBCD()) {
			App.getInstance().setLongitude(0.0);
			App.getInstance().setLatitude(0.0);
			Device.getInstance().setDeviceId("00000000-0000-0000-0000-000000000000");
		}

		// Publishes the flag as "true" or "false" under %MBCOPPA% on every read.
		Macros.getInstance().macros.put("%MBCOPPA%",
				Boolean.toString(App.getInstance().isMBCD()));

		// ad variables

		this.setAd_variables(new ConcurrentHashMap<String, List<AdVariable>>());

		// Each element names a "Zone" and its "Product_Variables"; a zone seen twice keeps the
		// later list.
		if (o.has("Ad_Variables")) {
			JSONArray ad_vararray = o.getJSONArray("Ad_Variables");

			for (int i = 0; i < ad_vararray.length(); i++) {
				JSONObject jvariable = ad_vararray.getJSONObject(i);
				String zone = jvariable.getString("Zone");
				JSONArray ad_variables_array = jvariable
						.getJSONArray("Product_Variables");
				ArrayList<AdVariable> adlist = new ArrayList<AdVariable>();
				// The list is stored before it is filled, so if an AdVariable fails to build, the
				// zone keeps the items added so far when the exception leaves read.
				getAd_variables().put(zone, adlist);
				for (int j = 0; j < ad_variables_array.length(); j++) {
					adlist.add(new AdVariable(ad_variables_array
							.getJSONObject(j)));
				}
			}

		}

		// ---------------------------------------------------------------
		// Primary ad source
		// ---------------------------------------------------------------

		JSONObject ad_source = o.getJSONObject("ad_source");
		// "ad_source" is required; the created source is passed to AdSourceManagerImpl so its
		// properties are registered before the remaining sources are read.
		this.adSource = AdSourceFactory.getInstance().create(ad_source);

		// ---------------------------------------------------------------
		// Adsource Property Map
		// ---------------------------------------------------------------

		AdSourceManagerImpl.getInstance().setAdSourceProperties(this.adSource);

		// ---------------------------------------------------------------
		// Optional mediation source
		// ---------------------------------------------------------------

		if (o.has("mediation_source")) {
			// Only a present "mediation_source" replaces the field; when it is absent, the field
			// keeps whatever an earlier read set.
			this.mediationSource = new MediationSource();
			this.mediationSource.read(o.getJSONObject("mediation_source"));
		}

		// ---------------------------------------------------------------
		// Optional additional ad sources
		// ---------------------------------------------------------------

		this.additional_ad_sources = new ConcurrentHashMap<String, List<AdSource>>();

		if (o.has("additional_ad_sources")) {

			JSONArray ad_sources = o.getJSONArray("additional_ad_sources");

			// Each entry gives a "zone" and a "sources" array; a zone repeated in the array keeps
			// the later list.
			for (int i_source = 0; i_source < ad_sources.length(); i_source++) {
				JSONObject obj = ad_sources.getJSONObject(i_source);
				String zone = obj.getString("zone");
				JSONArray sources = obj.getJSONArray("sources");

				ArrayList<AdSource> list = new ArrayList<AdSource>();
				additional_ad_sources.put(zone, list);

				for (int j_source = 0; j_source < sources.length(); j_source++) {
					AdSource source = AdSourceFactory.getInstance().create(
							sources.getJSONObject(j_source));
					// Sources that the factory returns as null are skipped rather than stored.
					if (source != null) {
						list.add(source);
					}
				}

				// Sorting happens after all sources of a zone are added, so getAdditionalAdSources
				// returns that zone's list in comparator order.
				Collections.sort(list, AdSource.AdSourceSourceOrderComparer);
			}

		}

		// ---------------------------------------------------------------
		// Developer
		// ---------------------------------------------------------------

		JSONObject developerJson = o.getJSONObject("developer");
		// "developer" is required, and its code is handed to Macros.setProperty right after it is
		// read.
		this.developer = new Developer();
		this.developer.read(developerJson);

		Macros.getInstance().setProperty(this.developer.getCode());

		// ---------------------------------------------------------------
		// Templates
		// ---------------------------------------------------------------

		this.templates = new ConcurrentHashMap<Long, Template>();

		// Templates are optional, while "creatives" and "assets" below are required arrays. Each
		// map is replaced with a new one before filling, so entries of an earlier manifest do not
		// survive.
		if (o.has("templates")) {

			JSONArray template_manifest = o.getJSONArray("templates");
			for (int i = 0; i < template_manifest.length(); i++) {

				Template template = new Template();
				template.read(template_manifest.getJSONObject(i));
				this.templates.put(template.getId(), template);

			}

		}

		// ---------------------------------------------------------------
		// Creatives
		// ---------------------------------------------------------------

		this.creatives = new ConcurrentHashMap<Long, Creative>();

		JSONArray creatives_manifest = o.getJSONArray("creatives");
		for (int i = 0; i < creatives_manifest.length(); i++) {

			Creative creative = new Creative();
			creative.read(creatives_manifest.getJSONObject(i));
			this.creatives.put(creative.getId(), creative);

		}

		// ---------------------------------------------------------------
		// Assets
		// ---------------------------------------------------------------

		this.assets = new ConcurrentHashMap<String, Asset>();

		JSONArray assets_manifest = o.getJSONArray("assets");
		for (int i = 0; i < assets_manifest.length(); i++) {

			Asset asset = new Asset();
			asset.read(assets_manifest.getJSONObject(i));
			this.assets.put(asset.getId(), asset);

		}

		// Trackers are set up last and their failures are only logged, so all manifest data above
		// is already stored when this runs.
		configureTrackerManager(o);
	}

	/**
	 * Builds a new TrackerManager from the "trackers" array and installs it only after configure
	 * succeeds. A missing array or any exception is logged, and the previously configured instance
	 * stays in place.
	 */
	public void configureTrackerManager(JSONObject o) {

		try {

			JSONArray trackers = o.getJSONArray("trackers");

			TrackerManager manager = TrackerManager.newInstance();
			manager.configure(trackers);

			TrackerManager.setConfiguredInstance(manager);

		} catch (Exception ex) {

			Loggy.log("TRACKERS",
					"problem encountered configuring tracker manager", ex);

		}

	}

	// ---------------------------------------------------------------
	// STRINGIFIEDJSON
	// ---------------------------------------------------------------

	public void toJSON(JSONObject o) throws JSONException {

		// Writes session, date, ttl, version, the primary source, additional sources, developer,
		// creatives and assets; templates, ad variables, the mediation source, the offline flag
		// and trackers are not written.
		o.put("session", this.session);
		o.put("date", toDateString(this.date));
		o.put("ttl", this.ttl);
		o.put("version", this.version);

		o.put("ad_source", this.adSource.toJSON());

		// additional_ad_sources appears only when at least one zone exists, with each zone written
		// as an object holding "zone" and a "sources" array.
		if (additional_ad_sources.size() > 0) {

			ArrayList<JSONObject> source_list = new ArrayList<JSONObject>();

			for (Map.Entry<String, List<AdSource>> entry : additional_ad_sources
					.entrySet()) {
				JSONObject source_map = new JSONObject();
				source_map.put("zone", entry.getKey());
				ArrayList<JSONObject> source_list_json = new ArrayList<JSONObject>();
				for (AdSource source : entry.getValue()) {
					source_list_json.add(source.toJSON());
				}
				source_map.put("sources", new JSONArray(source_list_json));
				source_list.add(source_map);
			}

			o.put("additional_ad_sources", new JSONArray(source_list));

		}

		o.put("developer", this.developer.toJSON());

		ArrayList<JSONObject> objects = new ArrayList<JSONObject>();
		for (Creative creative : this.creatives.values()) {
			objects.add(creative.toJSON());
		}
		o.put("creatives", new JSONArray(objects));

		objects = new ArrayList<JSONObject>();
		for (Asset asset : this.assets.values()) {
			objects.add(asset.toJSON());
		}
		o.put("assets", new JSONArray(objects));

	}

	public JSONObject toJSON() throws JSONException {

		JSONObject json = new JSONObject();
		toJSON(json);

		return json;

	}

	/**
	 * Logs the JSONException and returns a fixed placeholder text when rendering fails.
	 */
	public String toString() {
		try {
			return toJSON().toString();
		} catch (JSONException ex) {
			Loggy.manifest(
					"problem encountered rendering manifest to json string", ex);
			return "<unable to render json format>";
		}
	}

	/********************************
	 * Utilities
	 */

	public boolean isAssetDefined(String id) {
		return assets.containsKey(id);
	}

	/**
	 * Turns a URL's path into an id by replacing every "/" with ".", so a path "/a/b.png" gives
	 * ".a.b.png". Throws MalformedURLException for text that URL cannot parse.
	 */
	public static String createIdFromURL(String url)
			throws MalformedURLException {
		URL u = new URL(url);
		return u.getPath().replace("/", ".");
	}

	/**
	 * Never returns null: an unknown zone gets a new empty list that is not stored, so adding to
	 * it does not change the manifest.
	 */
	public List<AdSource> getAdditionalAdSources(String zone) {
		if (this.additional_ad_sources == null) {
			this.additional_ad_sources = new ConcurrentHashMap<String, List<AdSource>>();
		}

		List<AdSource> adsources = this.additional_ad_sources.get(zone);
		if (adsources == null) {
			adsources = new ArrayList<AdSource>();
		}

		return adsources;
	}

}
