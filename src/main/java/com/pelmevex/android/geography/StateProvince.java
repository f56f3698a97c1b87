package com.pelmevex.android.geography;

import java.util.HashMap;
import java.util.Map;

/**
 * The state or province of a geo lookup result; names holds the name by language.
 */
public class StateProvince
{
	/**
	 * Fields start as empty strings and an empty map, never null.
	 */
	public String				geoNameId	= "";
	public String				name		= "";
	public String				isoCode		= "";
	public Map<String, String>	names		= new HashMap<String, String> ();
}
