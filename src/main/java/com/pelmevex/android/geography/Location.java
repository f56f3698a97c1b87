package com.pelmevex.android.geography;

/**
 * The coordinates, metro code and time zone of a geo lookup result, as text.
 */
public class Location
{
	/**
	 * Fields start empty, so a missing coordinate reads "" rather than 0.
	 */
	public String	longitude	= "";
	public String	latitude	= "";
	public String	metroCode	= "";
	public String	timeZone	= "";
}
