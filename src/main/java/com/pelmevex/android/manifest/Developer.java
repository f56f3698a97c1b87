/*
 * Developer settings read from manifest JSON. id, name and code are required, and the three
 * boolean flags isNativeVideo, moat and ias default to true when their keys are absent. toJSON
 * writes id, name, code and moat.
 */
package com.pelmevex.android.manifest;

import com.pelmevex.android.manifest.interfaces.JSONReader;
import com.pelmevex.android.manifest.interfaces.StringifiedJSON;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Developer implements JSONReader, StringifiedJSON, Serializable
{

	private static final long	serialVersionUID	= -4716091564508015518L;

	private String				id;

	private String				name;

	private String				code;

	private boolean				isNativeVideo;

	private boolean				moat;

	private boolean				ias;

	public Developer()
	{
	}

	public String getId()
	{
		return this.id;
	}

	public String getName()
	{
		return this.name;
	}

	public String getCode()
	{
		return this.code;
	}

	public boolean getMoat()
	{
		return this.moat;
	}

	public boolean getIas()
	{
		return this.ias;
	}

	public boolean isNativeVideo ()
	{
		return this.isNativeVideo;
	}

	/**
	 * Any missing required key makes getString throw JSONException before the flags are read.
	 */
	public void read(JSONObject json) throws JSONException
	{
		this.id = json.getString("id");
		this.name = json.getString("name");
		this.code = json.getString("code");

		// Absence means enabled, so only an explicit false turns a flag off.
		if (json.has("isNativeVideo"))
		{
			this.isNativeVideo = json.getBoolean ("isNativeVideo");
		}
		else
		{
			this.isNativeVideo = true;
		}

		if (json.has("moat"))
		{
			this.moat = json.getBoolean ("moat");
		}
		else
		{
			this.moat = true;
		}
		
		if (json.has("ias"))
		{
			this.ias = json.getBoolean ("ias");
		}
		else
		{
			this.ias = true;
		}
	}

	public void toJSON(JSONObject json) throws JSONException
	{
		json.put("id", this.id);
		json.put("name", this.name);
		json.put("code", this.code);
		json.put("moat", this.moat);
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
