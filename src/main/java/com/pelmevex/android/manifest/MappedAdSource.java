/*
 * An ad source of type "mapped" that carries a table from source strings to target strings. read
 * lets the parent read its fields, then replaces the table with the pairs from the "uri_mapping"
 * object when that key is present. toJSON writes the parent's fields and, if the table has
 * entries, writes the same object back.
 */
package com.pelmevex.android.manifest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MappedAdSource extends AdSource {

	private static final long serialVersionUID = -6269855764348102841L;
	public static final String TYPE = "mapped";
	private HashMap<String, String> uriMapping = new HashMap<String, String>();

	public MappedAdSource(){
		super(MappedAdSource.TYPE);
	}
	/**
	 * Never returns null: it creates an empty map when the field is null.
	 */
	public Map<String, String> getUriMapping() {
		if (this.uriMapping == null) {
			this.uriMapping = new HashMap<String, String>();
		}
		return this.uriMapping;
	}

	// ---------------------------------------------------------------
	// JSONREADER
	// ---------------------------------------------------------------

	public void read(JSONObject o) throws JSONException {

		super.read(o);

		// The table is replaced only when "uri_mapping" is present; otherwise the previous pairs
		// stay.
		if (o.has("uri_mapping")) {

			this.uriMapping = new HashMap<String, String>();
			JSONObject mapping = o.getJSONObject("uri_mapping");
			// names() is null for an empty object, which leaves the new map empty.
			JSONArray names = mapping.names();
			if (names != null) {
				for (int i = 0; i < names.length(); i++) {
					String source = names.getString(i);
					String target = mapping.getString(source);
					this.uriMapping.put(source, target);
				}
			}

		}
	}

	// ---------------------------------------------------------------
	// STRINGIFIEDJSON
	// ---------------------------------------------------------------

	public void toJSON(JSONObject o) throws JSONException {

		super.toJSON(o);

		// An empty table is left out of the output rather than written as an empty object.
		if (this.uriMapping != null && this.uriMapping.size() > 0) {
			JSONObject mapping = new JSONObject();
			Iterator<Entry<String, String>> iterator = this.uriMapping
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Entry<String, String> entry = iterator.next();
				mapping.put(entry.getKey(), entry.getValue());
			}
			o.put("uri_mapping", mapping);
		}

	}

}
