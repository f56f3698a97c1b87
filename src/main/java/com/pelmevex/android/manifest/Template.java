/*
 * Holds one template description read from JSON and writes it back out under the same keys. read
 * fills the fields, the two toJSON methods emit them again, and toString prints that JSON form.
 */
package com.pelmevex.android.manifest;

import com.pelmevex.android.manifest.interfaces.JSONReader;
import com.pelmevex.android.manifest.interfaces.StringifiedJSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Template implements JSONReader, StringifiedJSON, Serializable {
    private static final long serialVersionUID = 1465522719592371767L;

    Long id;
    String templateType;
    String templateUri;
    List<String> assets = new ArrayList<String>();

    public Long getId() {
        return id;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getTemplateUri() {
        return templateUri;
    }

    public List<String> getAssets() {
        return assets;
    }

    @Override
    public void read(JSONObject in) throws JSONException {
        // id, template_uri and assets are required, so a missing key makes read throw
        // JSONException; only template_type is optional and becomes null when absent.
        id = in.getLong("id");
        templateType = in.has("template_type") ? in.getString("template_type") : null;
        templateUri = in.getString("template_uri");
        JSONArray assetsArray = in.getJSONArray("assets");
        // A fresh list is built on each call, so reading twice replaces the assets rather than
        // appending to them.
        assets = new ArrayList<String>();
        for (int i = 0; i < assetsArray.length(); ++i) {
            String asset = assetsArray.getString(i);
            assets.add(asset);
        }
    }

    @Override
    public void toJSON(JSONObject json) throws JSONException {
        json.put("id", id);
        // With org.json, putting a null value removes the key, so a null templateType leaves
        // template_type out of the output entirely.
        json.put("template_type", templateType);
        json.put("template_uri", templateUri);
        json.put("assets", new JSONArray(assets));
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        toJSON(json);
        return json;    }

    @Override
    public String toString() {
        try {
            return toJSON().toString();
        } catch (Exception e) {
            return "<invalid json>";
        }
    }

}
