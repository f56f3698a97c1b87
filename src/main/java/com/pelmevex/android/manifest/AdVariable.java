/*
 * Parses the variables for one product from JSON into a map of product name to variable name and
 * value, reachable through getProductVars. read runs only when the object has a Product key, and
 * the constructor that takes JSON calls it. When that key is absent, productVars stays as it was.
 */
package com.pelmevex.android.manifest;

import com.pelmevex.android.manifest.interfaces.JSONReader;
import com.pelmevex.android.manifest.interfaces.StringifiedJSON;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdVariable implements JSONReader, StringifiedJSON, Serializable
{
	private static final long	serialVersionUID	= 2188941837336731921L;
	
	//this is structured as productName -> <variable, variable value>
	public  HashMap<String,HashMap<String,String>> productVars; 

	public AdVariable()
	{
	}
	
	public AdVariable (JSONObject json)
	{
		// JSONException is printed and swallowed, so the object may be left empty or partly
		// filled.
		try
		{
			read (json);
		}
		catch (JSONException e)
		{
			 e.printStackTrace();
		}
		
	}
	public void read(JSONObject json) throws JSONException
	{
		if (json.has ("Product"))
		{
			
		    // With Product present, Vars must be a JSON array or getJSONArray throws. A new outer
		    // map is created on every call, so only the latest product's entry is kept.
		    String product = json.getString("Product");
		    productVars = new HashMap<String,HashMap<String,String>>();
			JSONArray vars = json.getJSONArray("Vars");
			
			HashMap<String,String> variables = new HashMap<String,String>();
			
			
			getProductVars().put (product, variables);
			
			for (int i=0; i < vars.length(); i++){
				
				
				JSONObject varJson = vars.getJSONObject(i); 
				
				Iterator<String> keys= varJson.keys();
				
				while (keys.hasNext()) {
					variables.put(varJson.getString(keys.next()), varJson.getString(keys.next()));
						
				}
				
			}
			
			 
		}
	}
	
	public JSONObject toJSON() throws JSONException
	{
		JSONObject json = new JSONObject();
		toJSON(json);
		return json;
	}

	public void toJSON(JSONObject json) throws JSONException {
		
	}

	public HashMap<String,HashMap<String,String>> getProductVars()
	{
		return productVars;
	}

	public void setProductVars(HashMap<String,HashMap<String,String>> product_vars)
	{
		this.productVars = product_vars;
	}

}
