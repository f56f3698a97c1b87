/*
 * Turns a VAST document into the JSON payload for the template page, then passes the ad state on
 * to the base Workflow processing. process finds the VAST, reads it and any wrappers it points to
 * into one payload, and requires a media file. It then puts the payload in place of the HTML.
 * getMediaFiles and getTemplate feed the base processing from that payload and the ad source.
 * Failures go to the MediationFailed listener when one is set.
 */
package com.pelmevex.android.workflow;

import com.pelmevex.android.manifest.AdSource;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.manifest.Template;
import com.pelmevex.android.manifest.VastAdSource;
import com.pelmevex.android.network.MediationService;
import com.pelmevex.android.utils.Loggy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Readies a VAST video ad. The VAST comes from its VAST ad source (the payload, else fetched from
 * its ad_call_uri with its headers) or, without one, is the ad response itself; wrappers are
 * followed to the inline ad. Its media file, click-through, impressions and tracking become the
 * JSON payload that the template page receives; the media file is cached. A mediated ad that fails
 * tells its MediationFailed instead of failing the zone.
 */
public class VastWorkflow extends Workflow {

    public static final String TYPE = "vast";
    /**
     * depth starts at 0, and a wrapper is followed only while depth is below 5, so at most five
     * wrapper fetches follow the first document.
     */
    private static final int MAX_WRAPPERS = 5;

    /**
     * When null, failures go to the base Workflow.failed.
     */
    private MediationFailed mediationFailed;

    public void setMediationFailed(MediationFailed mediationFailed) {
        this.mediationFailed = mediationFailed;
    }

    @Override
    public void process(AdState adState, Manifest manifest) throws Exception {
        InputStream vast = getVast(adState);
        if (vast == null) {
            throw new Exception("no VAST for zone " + adState.getZone());
        }
        JSONObject payload = new JSONObject();
        // Depth 0 marks the first document; one payload object collects the values from every
        // document in the wrapper chain.
        read(vast, payload, headers(adState), 0);
        // Fails when no document in the chain has a MediaFile.
        if (!payload.has("mediaFile")) {
            throw new Exception("VAST without a media file for zone " + adState.getZone());
        }
        adState.setDfpJSON(payload);
        // The VAST text is dropped; from here on the ad is described only by the payload.
        adState.setHtml(null);
        // Runs after the payload is set, because getMediaFiles reads it.
        super.process(adState, manifest);
    }

    private InputStream getVast(AdState adState) throws Exception {
        AdSource adSource = adState.getAdSource();
        // Sources are tried in order: the payload, then the ad call URI, then the ad response
        // HTML.
        if (adSource instanceof VastAdSource && ((VastAdSource) adSource).getPayload() != null) {
            return ((VastAdSource) adSource).getPayload();
        }
        if (adSource instanceof VastAdSource && ((VastAdSource) adSource).getAdCallUri() != null) {
            return MediationService.getVastStream(((VastAdSource) adSource).getAdCallUri(), headers(adState));
        }
        if (adState.getHtml() != null) {
            return new ByteArrayInputStream(adState.getHtml().getBytes("UTF-8"));
        }
        return null;
    }

    private Map<String, String> headers(AdState adState) {
        AdSource adSource = adState.getAdSource();
        // Null for a source that is not VAST; the same headers are used for every wrapper fetch.
        return adSource instanceof VastAdSource ? ((VastAdSource) adSource).getAdCallHeaders() : null;
    }

    /**
     * Adds one VAST document to the payload; a wrapper's impressions and tracking are kept along
     * with those of the ad it wraps.
     */
    private void read(InputStream in, JSONObject payload, Map<String, String> headers, int depth) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        in.close();
        // putFirst overwrites, and a wrapped ad is read after its wrapper, so the innermost
        // document's values win and a missing value keeps the wrapper's.
        putFirst(payload, "adTitle", doc, "AdTitle");
        putFirst(payload, "duration", doc, "Duration");
        putFirst(payload, "clickThrough", doc, "ClickThrough");
        // These values are appended across documents, so the wrapper's impressions come first,
        // followed by those of the ad it wraps.
        appendAll(payload, "impressions", doc, "Impression");
        appendAll(payload, "clickTracking", doc, "ClickTracking");
        appendAll(payload, "errors", doc, "Error");

        NodeList tracking = doc.getElementsByTagName("Tracking");
        JSONObject events = payload.optJSONObject("tracking");
        if (events == null) {
            events = new JSONObject();
            payload.put("tracking", events);
        }
        for (int i = 0; i < tracking.getLength(); i++) {
            Element element = (Element) tracking.item(i);
            // Grouped by event name: two Tracking elements with event "start" give tracking.start
            // holding both URLs; without the attribute the key is "".
            append(events, element.getAttribute("event"), element.getTextContent().trim());
        }

        // The first mp4 file, else the first file.
        NodeList mediaFiles = doc.getElementsByTagName("MediaFile");
        String mediaFile = null;
        for (int i = 0; i < mediaFiles.getLength(); i++) {
            Element element = (Element) mediaFiles.item(i);
            boolean mp4 = "video/mp4".equals(element.getAttribute("type"));
            // Example: files typed webm, mp4, mp4 pick the webm first, replace it with the first
            // mp4 and stop; with no mp4 the first file stays.
            if (mediaFile == null || mp4) {
                mediaFile = element.getTextContent().trim();
            }
            if (mp4) {
                break;
            }
        }
        // A document without a MediaFile keeps any file an earlier document set.
        if (mediaFile != null) {
            payload.put("mediaFile", mediaFile);
        }

        NodeList wrapped = doc.getElementsByTagName("VASTAdTagURI");
        if (wrapped.getLength() > 0 && depth < MAX_WRAPPERS) {
            // Only the first VASTAdTagURI in a document is followed.
            String url = wrapped.item(0).getTextContent().trim();
            Loggy.workflow("following VAST wrapper to " + url);
            read(MediationService.getVastStream(url, headers), payload, headers, depth + 1);
        }
    }

    private void putFirst(JSONObject payload, String key, Document doc, String tag) throws JSONException {
        NodeList nodes = doc.getElementsByTagName(tag);
        if (nodes.getLength() > 0) {
            payload.put(key, nodes.item(0).getTextContent().trim());
        }
    }

    private void appendAll(JSONObject payload, String key, Document doc, String tag) throws JSONException {
        NodeList nodes = doc.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            append(payload, key, nodes.item(i).getTextContent().trim());
        }
    }

    private void append(JSONObject json, String key, String value) throws JSONException {
        JSONArray values = json.optJSONArray(key);
        if (values == null) {
            values = new JSONArray();
            json.put(key, values);
        }
        values.put(value);
    }

    @Override
    protected List<String> getMediaFiles(AdState adState) {
        // The chosen media file is the only file cached for this ad.
        return Collections.singletonList(adState.getDfpJSON().optString("mediaFile"));
    }

    /**
     * A mediated source's own template comes first.
     */
    @Override
    protected Template getTemplate(AdState adState, Manifest manifest) {
        AdSource adSource = adState.getAdSource();
        if (adSource != null && adSource.getTemplateId() != null) {
            return manifest.getTemplate(adSource.getTemplateId());
        }
        return super.getTemplate(adState, manifest);
    }

    @Override
    protected void failed(AdState adState) {
        // A mediated ad calls its listener instead, so the zone is not reported failed here.
        if (mediationFailed != null) {
            mediationFailed.MediationHasFailed();
        } else {
            super.failed(adState);
        }
    }
}
