/*
 * One downloadable file that a manifest lists for caching. read fills it from JSON and derives its
 * id from the URL through Manifest.createIdFromURL; toJSON writes the same keys plus that id.
 * Dates go through Manifest.parseDatetime and Manifest.toDateString. The downloaded flag is not
 * part of the JSON and is tracked only through setDownloaded.
 */
package com.pelmevex.android.manifest;

import com.pelmevex.android.manifest.interfaces.JSONReader;
import com.pelmevex.android.manifest.interfaces.StringifiedJSON;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Asset implements JSONReader, StringifiedJSON , Serializable
{
	private static final long	serialVersionUID	= -3221329198240778668L;
	String id;
	String url;
	String contentType;
	long size;
	boolean alwaysCache;
	Calendar expirationDate;
	Calendar lastModified;
	/**
	 * Not read from or written to JSON, so an asset built by read starts false; as a non-transient
	 * field it is kept by Java serialization.
	 */
	boolean downloaded;

	public Asset()
	{
	}

	public String getId()
	{
		return id;
	}

	public String getUrl()
	{
		return url;
	}

	public String getContentType()
	{
		return contentType;
	}

	public long getSize()
	{
		return size;
	}

	public boolean isAlwaysCache()
	{
		return alwaysCache;
	}

	public Calendar getExpirationDate()
	{
		return expirationDate;
	}

	public Calendar getLastModified()
	{
		return lastModified;
	}

	public boolean isDownloaded()
	{
		return downloaded;
	}
	
	public void setDownloaded(boolean downloaded)
	{
		this.downloaded = downloaded;
	}

	/**
	 * Every key is required. A malformed url is rethrown as JSONException, so callers handle only
	 * one exception type.
	 */
	public void read(JSONObject json) throws JSONException
	{
		this.url = json.getString("url");
		try
		{
			this.id = Manifest.createIdFromURL(url);
		}
		catch (MalformedURLException e)
		{
			throw new JSONException("malformed url for asset " + url);
		}
		this.contentType = json.getString("content_type");
		this.size = json.getLong("size");
		// Only the value 1 counts as true; 0 or 2 both give false. toJSON writes it back as 1 or
		// 0.
		this.alwaysCache = json.getLong("always_cache") == 1;
		this.expirationDate = Manifest.parseDatetime(json.getString("expiration_date"));
		this.lastModified = Manifest.parseDatetime(json.getString("last_modified"));
	}

	public void toJSON(JSONObject json) throws JSONException
	{
		json.put("id", this.id);
		json.put("url", this.url);
		json.put("content_type", this.contentType);
		json.put("size", this.size);
		json.put("always_cache", this.alwaysCache ? 1 : 0);
		json.put("expiration_date", Manifest.toDateString(this.expirationDate));
		json.put("last_modified", Manifest.toDateString(this.lastModified));
	}

	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = new JSONObject();
		toJSON(json);
		return json;
	}

	public String toString()
	{
		return null;
	}

}
