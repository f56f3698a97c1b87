/*
 * Singleton that turns an ad-source JSON object into the concrete AdSource subtype named by its
 * source_type, filled through that subtype's read. It returns null for an unknown type or for any
 * exception, logging either case through Loggy.manifest, so callers must check for null.
 */
package com.pelmevex.android.manifest;

import com.pelmevex.android.utils.Loggy;

import org.json.JSONObject;

public class AdSourceFactory
{

	private static final AdSourceFactory	instance	= new AdSourceFactory();

	public static final AdSourceFactory getInstance()
	{
		return instance;
	}

	private AdSourceFactory()
	{
	}

	/**
	 * The match is case-sensitive: "doubleclick" gives DfpAdSource, "vast" gives VastAdSource,
	 * "mapped" gives MappedAdSource, and "VAST" falls to the unknown-type branch.
	 */
	public AdSource create (JSONObject json)
	{
		try
		{
			String sourceType = json.getString ("source_type");
			
			if ("doubleclick".equals (sourceType))
			{
				DfpAdSource adSource = new DfpAdSource ();
				adSource.read (json);
				
				return adSource;
			}
			else if ("vast".equals (sourceType))
			{
				VastAdSource adSource = new VastAdSource ();
				adSource.read (json);
			
				return adSource;
			}
			else if ("mapped".equals (sourceType))			
			{
				MappedAdSource adSource = new MappedAdSource ();
				adSource.read (json);
				
				return adSource;				
			}			
			else
			{
				Loggy.manifest ("warning unknown ad_source type... returning null " + json);
			}
		}
		catch (Exception e)
		{
			// Covers a missing source_type as well as any failure inside a subtype's read.
			Loggy.manifest ("problem encountered attempting to parse ad_source json " + json, e);
		}

		return null;
	}

}
