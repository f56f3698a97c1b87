/*
 * Abstract base for the ad sources listed in a manifest. It holds the source type, an optional
 * template id and an optional order, and reads and writes them under the same JSON keys. Optional
 * fields are written only when set, so they survive a round trip through toJSON and read. toString
 * gives the JSON text. A static comparator sorts sources by sourceOrder with the largest first.
 */
package com.pelmevex.android.manifest;

import com.pelmevex.android.manifest.interfaces.JSONReader;
import com.pelmevex.android.manifest.interfaces.StringifiedJSON;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdSource implements JSONReader, StringifiedJSON, Serializable
{
	private static final long	serialVersionUID	= -4387476271091754325L;
	private String				sourceType;
	private Long				templateId;
	private Long				sourceOrder;

	public AdSource()
	{

	}

	public AdSource(String sourceType)
	{
		this.sourceType = sourceType;
	}

	public Long getTemplateId()
	{
		return this.templateId;
	}

	public String getSourceType()
	{
		return this.sourceType;
	}
	
	/**
	 * Unboxing requires sourceOrder to be set, because a null Long throws NullPointerException;
	 * read sets it only when source_order is present.
	 */
	public long getSourceOrder ()
	{
		return sourceOrder;
	}

	public void toJSON(JSONObject json) throws JSONException
	{
		json.put("source_type", this.sourceType);

		if (this.templateId != null)
		{
			json.put("template_id", this.templateId);
		}

		if (this.sourceOrder != null)
		{
			json.put("source_order", this.sourceOrder);
		}
	}

	/**
	 * source_type is required, and getString throws when it is missing. When template_id or
	 * source_order is absent, the field keeps its previous value.
	 */
	public void read(JSONObject json) throws JSONException
	{
		this.sourceType = json.getString("source_type");

		if (json.has("template_id"))
		{
			this.templateId = json.getLong("template_id");
		}
		
		if (json.has("source_order"))
		{
			this.sourceOrder = json.getLong ("source_order");
		}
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
		catch (JSONException e)
		{
			// Falls back to a fixed marker so toString never throws.
			return "<invalid json>";
		}
	}
	
	public static Comparator<AdSource> AdSourceSourceOrderComparer =
	
		new Comparator<AdSource> ()
		{
			@Override
			public int compare (AdSource lhs, AdSource rhs)
			{
				long leftSourceOrder = lhs.getSourceOrder ();
				long rightSourceOrder = rhs.getSourceOrder ();

				// A positive result puts lhs after rhs, which gives descending order: with lhs
				// order 1 and rhs order 3 the result is 3 - 1 = 2, so the order-3 source comes
				// first.
				return (int) rightSourceOrder - (int) leftSourceOrder;
			}
		};
}
