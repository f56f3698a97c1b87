/*
 * Holds the geographic details for one IP address and fills them either from a JSON document
 * through read or from HTTP response headers through parseHeaders. read descends from properties
 * into Address and then into each optional section, copying values into the nested holder objects
 * through readString and readMap. parseHeaders copies one header per field. If anything throws, it
 * falls back to setDefaultAddressIfException, which blanks the same sixteen fields. The nested
 * holders are created once per instance and changed in place, so a later read overwrites scalar
 * fields and adds entries to the existing names maps.
 */
package com.pelmevex.android.geography;

import android.util.Log;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address
{
	/**
	 * Every field starts non-null, so callers can read them before any lookup has run; postalCode
	 * is written only by read.
	 */
	public String		ipAddress			= "";
	public Continent	continent			= new Continent ();
	public Country		country				= new Country ();
	public City			city				= new City ();
	public StateProvince stateProvince		= new StateProvince ();
	public Location		location			= new Location ();
	public String		postalCode			= "";

	/**
	 * Each section is independent: an absent section is skipped and keeps its previous values,
	 * while a present section overwrites each of its scalar fields, with "" for any key it lacks.
	 * A key that exists but holds the wrong kind of value, such as "Address" given as a string,
	 * makes getJSONObject throw JSONException.
	 */
	public void read (JSONObject json) throws JSONException
	{
		if (json.has ("properties"))
		{
			JSONObject properties = json.getJSONObject ("properties");

			if (properties.has ("IpAddress"))
			{
				this.ipAddress = properties.getString ("IpAddress");
			}
			if (properties.has ("Address"))
			{
				JSONObject address = properties.getJSONObject ("Address");
				if (address.has ("Continent"))
				{
					JSONObject continentObj = address.getJSONObject ("Continent");
					this.continent.isoCode = readString (continentObj, "IsoCode");
					this.continent.geoNameId = readString (continentObj, "GeoNameId");
					this.continent.name = readString (continentObj, "Name");
					readMap (continentObj, "names", this.continent.names);
				}

				if (address.has ("Country"))
				{
					JSONObject countryObj = address.getJSONObject ("Country");
					this.country.isoCode = readString (countryObj, "IsoCode");
					this.country.geoNameId = readString (countryObj, "GeoNameId");
					this.country.name = readString (countryObj, "Name");
					readMap (countryObj, "names", this.country.names);
				}

				if (address.has ("City"))
				{
					JSONObject cityObj = address.getJSONObject ("City");
					this.city.geoNameId = readString (cityObj, "GeoNameId");
					this.city.name = readString (cityObj, "Name");
					readMap (cityObj, "names", this.city.names);
				}

				if (address.has ("StateProvince"))
				{
					JSONObject stateProvinceObj = address.getJSONObject ("StateProvince");
					this.stateProvince.geoNameId = readString (stateProvinceObj, "GeoNameId");
					this.stateProvince.name = readString (stateProvinceObj, "Name");
					this.stateProvince.isoCode = readString (stateProvinceObj, "IsoCode");
					readMap (stateProvinceObj, "names", this.stateProvince.names);
				}

				if (address.has ("Postal"))
				{
					// Only the Code key is read from Postal, so a Postal object without Code sets
					// postalCode to "".
					JSONObject postalObj = address.getJSONObject ("Postal");
					this.postalCode = readString (postalObj, "Code");
				}

				if (address.has ("Location"))
				{
					JSONObject locationObj = address.getJSONObject ("Location");
					// The coordinates are kept as strings and are not converted to numbers.
					this.location.longitude = readString (locationObj, "Longitude");
					this.location.latitude = readString (locationObj, "Latitude");
					this.location.metroCode = readString (locationObj, "MetroCode");
					this.location.timeZone = readString (locationObj, "TimeZone");
				}
			}
		}
	}

	/**
	 * Turns an absent key into "" instead of an exception, so each field filled through this
	 * method never ends up null for a missing key.
	 */
	private String readString (JSONObject json, String key) throws JSONException
	{
		if (json.has (key))
		{
			return json.getString (key);
		}
		else
		{
			return "";
		}

	}

	/**
	 * Copies every key of the nested object into map, replacing equal keys and keeping the others.
	 * names() returns null for an empty object, so {} adds nothing and does not fail.
	 */
	private void readMap (JSONObject json, String key, Map<String, String> map) throws JSONException
	{
		if (json.has (key))
		{
			JSONObject mapJson = json.getJSONObject (key);
			JSONArray mapNames = mapJson.names ();
			if (mapNames != null)
			{
				for (int i = 0; i < mapNames.length (); i++)
				{
					String name = mapNames.getString (i);
					map.put (name, mapJson.getString (name));
				}
			}
		}
	}

	/**
	 * getHeaderField returns null for a header that is absent, so unlike read, a missing header
	 * stores null in its field. postalCode is left as it was.
	 */
	public void parseHeaders (HttpURLConnection connection)
	{
		// the final data elements
		String latitude, longitude, ipAddress, continentName, continentISOCode, continentID, countryName, countryISOCode, countryID, cityName, cityID, stateProvinceName, stateProvinceISOCode, stateProvinceID, metroCode, timeZone;

		try
		{
			// get values from headers
			latitude = connection.getHeaderField ("MBX-Lat");
			longitude = connection.getHeaderField ("MBX-Long");
			ipAddress = connection.getHeaderField ("MBX-ClientIp");
			continentName = connection.getHeaderField ("MBX-Continent-Name");
			continentISOCode = connection.getHeaderField ("MBX-Continent-IsoCode");
			continentID = connection.getHeaderField ("MBX-Continent-GeoNameId");
			countryName = connection.getHeaderField ("MBX-Country-Name");
			countryISOCode = connection.getHeaderField ("MBX-Country-IsoCode");
			countryID = connection.getHeaderField ("MBX-Country-GeoNameId");
			cityName = connection.getHeaderField ("MBX-City-Name");
			cityID = connection.getHeaderField ("MBX-City-GeoNameId");
			stateProvinceName = connection.getHeaderField ("MBX-StateProvince-Name");
			stateProvinceISOCode = connection.getHeaderField ("MBX-StateProvince-IsoCode");
			stateProvinceID = connection.getHeaderField ("MBX-StateProvince-GeoNameId");
			metroCode = connection.getHeaderField ("MBX-MetroCode");
			timeZone = connection.getHeaderField ("MBX-TimeZone");

			// values from headers assigned to their data element
			this.ipAddress = ipAddress;
			this.continent.isoCode = continentISOCode;
			this.continent.geoNameId = continentID;
			this.continent.name = continentName;
			this.country.isoCode = countryISOCode;
			this.country.geoNameId = countryID;
			this.country.name = countryName;
			this.city.geoNameId = cityID;
			this.city.name = cityName;
			this.stateProvince.geoNameId = stateProvinceID;
			this.stateProvince.name = stateProvinceName;
			this.stateProvince.isoCode = stateProvinceISOCode;
			this.location.longitude = longitude;
			this.location.latitude = latitude;
			this.location.metroCode = metroCode;
			this.location.timeZone = timeZone;
			
			// String concatenation prints null fields as "null" in this debug line.
			Log.d ("Address", this.continent.isoCode + " " + this.continent.geoNameId + " " + this.continent.name);
		}
		catch (Exception e)
		{
			// An exception from any header read sets all sixteen header-backed fields to ""
			// instead of passing the exception up.
			setDefaultAddressIfException ();
		}
	}

	private void setDefaultAddressIfException ()
	{
		this.ipAddress = "";
		this.continent.isoCode = "";
		this.continent.geoNameId = "";
		this.continent.name = "";

		this.country.isoCode = "";
		this.country.geoNameId = "";
		this.country.name = "";

		this.city.geoNameId = "";
		this.city.name = "";

		this.stateProvince.geoNameId = "";
		this.stateProvince.name = "";
		this.stateProvince.isoCode = "";

		this.location.longitude = "";
		this.location.latitude = "";
		this.location.metroCode = "";
		this.location.timeZone = "";
	}
}
