/*
 * Looks up the address for a given IP, or for none, by making one blocking HTTP GET to a fixed
 * endpoint. It decompresses the body according to Content-Encoding, reads it fully into a string
 * and hands the parsed JSON to Address.read. Network errors, timeouts, a bad URI and a body that
 * is not a JSON object all propagate to the caller as exceptions. Because it blocks for up to the
 * configured timeouts, callers should run it off the Android UI thread.
 */
package com.pelmevex.android.geography;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class GeoLookup
{

	public GeoLookup ()
	{

	}

	static public Address Find () throws Exception 
	{
		// The empty string selects the request with no IpAddress query parameter.
		return Find ("");
	}
	
	static public Address Find (String ipAddress) throws Exception 
	{
		String pelmevexURL = "";
		
		// Only the exact empty string leaves out the parameter; any other value is appended
		// unencoded, so characters that are illegal in a URI make new URI throw.
		if ("".equals (ipAddress))
		{
			pelmevexURL = "http://geo.example/geoencode";	
		}
		else
		{
			pelmevexURL = "http://geo.example/geoencode?IpAddress=" + ipAddress;			
		}
		
		Address address = new Address ();
		
		// set timeout for connection time (120,000 milliseconds = 2 minutes)
				
		BasicHttpParams httpParams = new BasicHttpParams ();
		int timeoutConnection = 120000;
		HttpConnectionParams.setConnectionTimeout (httpParams, timeoutConnection);
		
		// set timeout for socket time (60,000 milliseconds = 1 minute)
		
		int timeoutSocket = 60000;
		HttpConnectionParams.setSoTimeout (httpParams, timeoutSocket);
		HttpClient httpClient = new DefaultHttpClient (httpParams);	
		HttpGet httpGet = new HttpGet ();
		httpGet.setHeader ("Accept", "application/json; charset=UTF-8");
		httpGet.setHeader ("Accept-Encoding", "gzip, deflate");
		httpGet.setHeader ("Accept-Language", "en-US,en;q=0.8");
		httpGet.setURI (new URI (pelmevexURL));
		
		HttpResponse httpResponse = httpClient.execute (httpGet);
		InputStream is = httpResponse.getEntity ().getContent ();
		// The body comes in one of the encodings asked for above, or plain.
		Header encoding = httpResponse.getFirstHeader ("Content-Encoding");
		// The encoding name is compared without regard to case; any other encoding value, or none,
		// is read as plain text.
		if (encoding != null && encoding.getValue ().equalsIgnoreCase ("gzip"))
			is = new GZIPInputStream (is);
		else if (encoding != null && encoding.getValue ().equalsIgnoreCase ("deflate"))
			is = new InflaterInputStream (is);
		// InputStreamReader with no charset argument decodes with the platform default charset.
		BufferedReader reader = new BufferedReader (new InputStreamReader (is)); 
		StringWriter sw = new StringWriter ();
		char[] buffer = new char[4096];
		// read returns -1 at end of stream, so the loop appends 4096-character chunks until then
		// and buffers the whole body in memory.
		int amountRead = reader.read (buffer);
		while (amountRead >= 0) 
		{
		  sw.write (buffer, 0, amountRead);
		  amountRead = reader.read (buffer);
		}
		reader.close ();			
		String jsonString = sw.toString ();
		// Throws JSONException if the body is not a single JSON object.
		JSONObject addressJSON = new JSONObject (jsonString);
		
		address.read (addressJSON);
		
		return address;	
	}
}
