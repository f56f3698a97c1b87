/*
 * Describes one ad creative: its id, names, dates and the set of asset ids it uses. read parses
 * JSON, defaults source_type to "doubleclick" and converts each asset URL into an id through
 * Manifest.createIdFromURL, skipping malformed URLs. getAssets resolves those ids against a
 * Manifest into a new map on each call. toJSON writes the ids, not the original URLs, under
 * "assets".
 */
package com.pelmevex.android.manifest;

import com.pelmevex.android.manifest.interfaces.JSONReader;
import com.pelmevex.android.manifest.interfaces.StringifiedJSON;
import com.pelmevex.android.utils.Loggy;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Creative implements JSONReader, StringifiedJSON, Serializable
{
	private static final long	serialVersionUID	= 2816338122112235144L;
	Long id;
	String productType;
	String name;
	String sourceType;
	Calendar lastModified;
	Calendar offlineExpiration;
	/**
	 * Holds ids rather than URLs; being a set, URLs that map to the same id collapse into one
	 * entry.
	 */
	HashSet<String> assets = new HashSet<String>();

	public Creative()
	{
	}

	public Long getId()
	{
		return id;
	}

	public String getProductType()
	{
		return productType;
	}

	public String getName()
	{
		return name;
	}

	public String getSourceType()
	{
		return sourceType;
	}

	public Calendar getLastModified()
	{
		return lastModified;
	}

	public Calendar getOfflineExpiration()
	{
		return offlineExpiration;
	}

	/**
	 * Each stored id is looked up in the given manifest, and the result is keyed by that id.
	 */
	public Map<String, Asset> getAssets(Manifest manifest)
	{
		Map<String, Asset> assets = new HashMap<String, Asset>();
		for (String assetId : this.assets)
		{
			assets.put(assetId, manifest.getAsset(assetId));
		}
		return assets;
	}

	/**
	 * id, name, offline_expiration and assets are required and throw when missing; a missing
	 * product_type or last_modified becomes null.
	 */
	public void read(JSONObject json) throws JSONException
	{
		this.id = json.getLong("id");
		this.productType = (json.has("product_type")) ? json.getString("product_type") : null;
		this.name = json.getString("name");
		this.lastModified = (json.has("last_modified")) ? Manifest.parseDatetime(json.getString("last_modified")) : null;
		this.offlineExpiration = Manifest.parseDatetime(json.getString("offline_expiration"));
		JSONArray assetUrls = json.getJSONArray("assets");

		// source_type is  optional
		this.sourceType = (json.has("source_type")) ? json.getString("source_type") : "doubleclick";
  
		// Replaced on every read, so ids from an earlier read are dropped.
		this.assets = new HashSet<String>();
		for (int i = 0; i < assetUrls.length(); i++)
		{
			String url = assetUrls.getString(i);

			// strip all white space from the asset url
			url = url.replaceAll("\\s", "");

			try
			{
				this.assets.add(Manifest.createIdFromURL(url));
			}
			catch (MalformedURLException e)
			{
				// A malformed URL is logged and skipped, so one bad entry does not fail the whole
				// creative.
				Loggy.manifest("malformed asset url in creative " + this.id + " url " + url);
			}
		}
		
	}

	/**
	 * The optional fields are written only when non-null, matching the keys that read treats as
	 * optional.
	 */
	public void toJSON(JSONObject json) throws JSONException
	{
		json.put("id", this.id);
		
		if (this.productType != null)
		{
			json.put("product_type", this.productType);
		}
		
		json.put("source_type", this.sourceType);
		json.put("name", this.name);
		
		if (this.lastModified != null)
		{
			json.put("last_modified", Manifest.toDateString(this.lastModified));
		}
		
		json.put("offline_expiration", Manifest.toDateString(this.offlineExpiration));
		json.put("assets", new JSONArray(this.assets));
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = new JSONObject();
		toJSON(json);
		return json;
	}

	public String toString()
	{
		try
		{
			return toJSON().toString();
		}
		catch (Exception e)
		{
			return "<invalid json>";
		}
	}
}
