package com.pelmevex.android.geography;

import java.util.HashMap;
import java.util.Map;

/**
 * The country of a geo lookup result; names holds the name by language.
 */
public class Country
{
	/**
	 * Fields start as empty strings and an empty map, never null.
	 */
	public String				isoCode		= "";
	public String				geoNameId	= "";
	public String				name		= "";
	public Map<String, String>	names		= new HashMap<String, String> ();
}
