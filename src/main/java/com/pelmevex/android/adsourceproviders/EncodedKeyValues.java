/*
 * Collects key/value pairs and renders them after a base URL using the configured query, field and
 * value delimiters. Each value first passes through a CharacterMapper and is then optionally
 * URL-encoded. Keys keep the order in which they were first set, unless the base URL contains
 * "smartclip"; in that case rendering sorts them with a fixed leading order. toURL and toURI parse
 * the rendered string.
 */
package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.workflow.CharacterMapper;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class EncodedKeyValues {
	
	// Puts the smartclip keys t, p, pl, sz, rnd first; other keys sort alphabetically
	static class SmartClipComparer implements Comparator<String> {

		/**
		 * Tags are checked in order, and the first tag matched by either side decides. For
		 * example, compare("p","t") finds rhs equal to "t" at index 0 and returns 1, so "t" sorts
		 * first. Two keys outside the tag list compare alphabetically.
		 */
		@Override
		public int compare(String lhs, String rhs) {
			
			String[] orderedTags = new String[] { "t", 
												  "p", 
												  "pl", 
												  "sz", 
												  "rnd" };
			
			for (int i = 0; i < orderedTags.length; i++) {
				
				if (lhs.equals(orderedTags[i])) {
					
					return -1;
				}
				if (lhs.equals(orderedTags[i]) && rhs.equals(orderedTags[i])) {

					return 0;
				}
				if (rhs.equals(orderedTags[i])) {
					
					return 1;
				}
			}
			
			return lhs.compareTo(rhs);
		}
	}
	
	private static final Comparator<String> smartClipComparer = new SmartClipComparer(); 
	
	/**
	 * Values are stored already encoded when encode is true, and toString appends them as stored.
	 */
	protected Map<String, String> items;
	protected String url;
	final String queryDelimiter;
	protected final String fieldDelimiter;
	protected final String valueDelimiter;
	protected final CharacterMapper mapper;
	
	ArrayList<String> fieldReplaceChars = new ArrayList<String>();
	/**
	 * Keys in first-insertion order; setting an existing key again replaces its value but keeps
	 * its position.
	 */
	ArrayList<String> renderOrder = new ArrayList<String>();
	
	protected EncodedKeyValues(String queryDelimiter, String fieldDelimiter, String valueDelimiter, CharacterMapper mapper) {
		
		items = new HashMap<String, String>();
		
		this.queryDelimiter = queryDelimiter;
		this.fieldDelimiter = fieldDelimiter;
		this.valueDelimiter = valueDelimiter;
		this.mapper = mapper;
	}
	
	public void setUrl(String url) {
		
		this.url = url;
	}
	
	public String getUrl() {
		
		return this.url;
	}
	
	public void setItem(String key, long value) {
		
		setItem(key, String.valueOf(value), true);
	}
	
	public void setItem(String key, long value, boolean encode) {
		
		setItem(key, String.valueOf(value), encode);
	}
	
	public void setItem(String key, String value) {
		
		setItem(key, value, true);
	}

	/**
	 * The mapper runs before encoding. Any exception is swallowed, and an exception from the
	 * mapper leaves the item unset.
	 */
	public void setItem(String key, String value, boolean encode) {

		try {
			
			value = mapper.replace(value);

			if (!this.items.containsKey(key)) {
				
				renderOrder.add(key);
			}
			
			this.items.put(key, encode ? URLEncoder.encode(value, "UTF-8") : value);
		}
		catch(Exception exception) {
			
		}
	}
	
	public void setItems(Map<String, String> items) {
		
		setItems(items, true);
	}
	
	public void setItems(Map<String, String> items, boolean encode) {

		if (items == null)
			return;
		
		for(Map.Entry<String, String> item : items.entrySet())	
		{
			setItem(item.getKey(), item.getValue(), encode);
		}
	}
	
	public void parseItems(String items) {
		
		if (items == null)
			return;
				
		// Both delimiters are used as regular expressions by split. For example, "a=1&b&c=2" with
		// "&" and "=" sets a and c, skips b because it has no value, and ignores any parts after
		// the second.
		String[] itemList = items.split(this.fieldDelimiter);
		
		for(String item : itemList)
		{
			String[] parts = item.split(valueDelimiter);
			
			if( parts.length >= 2 ) {
				
				setItem(parts[0], parts[1], true);	
			}
		}
	}
	
	public String getItem(String key)
	{
		return this.items.get(key);
	}
	
	public URL toURL() throws MalformedURLException {
		
		return new URL(toString());
	}
	
	public URI toURI() throws URISyntaxException {
		
		return new URI(toString());
	}
	
	@Override
	public String toString()
	{
		// Sorts renderOrder in place, so the smartclip order persists for later calls.
		if (url != null && url.indexOf("smartclip") >= 0) {
			
			Collections.sort(renderOrder, smartClipComparer);
		}
	
		StringBuffer retval = new StringBuffer();

		if (url != null) {
			
			retval.append(url);
			
			if (renderOrder.size() > 0) {
				retval.append(queryDelimiter);
			}
		}		
		
		if (renderOrder.size() > 0) {
			
			int i = 0;
			
			// Leaves i at the last index, so the final pair is appended below without a trailing
			// field delimiter.
			for(i = 0; i < renderOrder.size() - 1; i++) {
				
				String key = renderOrder.get(i);
				retval
					.append(key)
					.append(valueDelimiter)
					.append(items.get(key))
					.append(fieldDelimiter);			
			}
			
			String key = renderOrder.get(i);
			retval
				.append(key)
				.append(valueDelimiter)
				.append(items.get(key));
		}
		
		return retval.toString();
	}
}
