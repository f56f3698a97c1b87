/*
 * Fetches and sorts one ad response for a zone on a background thread. downloadAd runs a fixed
 * chain: get the default ad source provider, build the request URL while writing zone and
 * developer code into the shared macro map, fetch the response, follow an optional url_route
 * redirect, split the body into HTML or JSON, then pull the type and ids into fields and macros.
 * Next it either hands off to MediationAdLoader or validates the ad and passes an AdState to the
 * workflow registered for its type. The instance fields carry results from step to step, so each
 * step reads what earlier steps stored.
 */
package com.pelmevex.android.core;

import com.pelmevex.android.adsourceproviders.AdSourceManagerImpl;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.manifest.MediationSource;
import com.pelmevex.android.network.AdServerService;
import com.pelmevex.android.network.AdSourceProvider;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;
import com.pelmevex.android.workflow.AdLoadRequestEvent;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.AdStateFactory;
import com.pelmevex.android.workflow.Workflow;
import com.pelmevex.android.workflow.WorkflowRegistry;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/** Loads ad associated to a zone. Used internally by the SDK */
public class Adloader {
    /**
     * Passed to Utils.getStringFromAdResponse along with the JSON key sdkType; the capture group
     * holds the text between the quotes of an HTML comment like <!-- type = "x" -->.
     */
    private static final String AD_TYPE_REGEX = "<!--\\s*type\\s*=\\s*\"(.*)\"\\s*-->";
    /**
     * An ad of this type is never processed: isValidAd builds a default AdState for it and returns
     * false, so processAd reports the load as failed.
     */
    private static final String DEFAULT_TYPE = "default";
    /**
     * Like the order, line and advertiser patterns below, stops at the first closing quote.
     */
    private static final String CREATIVE_ID_MATCHER_PATTERN = "crid\"\\s*:\\s*\"(.*?)\"";
    private static final String ORDER_ID_MATCHER_PATTERN = "euui\"\\s*:\\s*\"(.*?)\"";
    private static final String LINE_ID_MATCHER_PATTERN = "adid\"\\s*:\\s*\"(.*?)\"";

    private static final String ADVERTISER_ID_PATTERN = "advertiserID\"\\s*:\\s*\"(.*?)\"";

    /**
     * checkIfResponseIsHTMLorJSON sets either this field or adJSON and clears the other one.
     */
    private String HTML;
    private String adType;
    private String creativeID;
    private String orderID;
    private String lineItemID;
    /**
     * Each id stays null when the response held no matching value; putIDsInMacros then writes "0"
     * into the macro instead.
     */
    private String advertiserID;
    /**
     * PelmeVex makes one Adloader for each load, so the fields above hold that load's answer; the
     * macro map below is the SDK-wide one that every load shares.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * The map comes from the Macros singleton, so values put here are seen by every other user of
     * that same map.
     */
    private Map<String, Object> macro;
    private Manifest manifest;
    private JSONObject adJSON;

    /**
     * Package-private; it only keeps the manifest and the shared macro map, and makes no network
     * calls until downloadAd.
     */
    Adloader(Manifest manifest) {
        this.macro = Macros.getInstance().macros;
        this.manifest = manifest;
    }

    /** active method used for downloading an ad from ad server
     * @param zone zone to download a ad from
     * */
    public void downloadAd(final String zone) {

        // All network work runs on the cached pool, so downloadAd returns at once; results reach
        // the rest of the SDK only through the AdState and workflow calls below.
        executorService.execute(new Runnable() {
            public void run() {

                // Created before the try so the catch can still build a failed AdState for this
                // same request.
                AdLoadRequestEvent adRequestEvent = new AdLoadRequestEvent(zone);
                try {
                    AdSourceProvider provider = getAdSourceProvider();
                    // This URL is only stored as the AdState localUrl; the ad body itself is
                    // fetched separately by provider.getAd.
                    String url = createAdServerURL(provider, adRequestEvent, zone);
                    String response = getResponseFromAdServer(zone, provider);
                    String redirectResponse = getRedirectResponse(response);
                    checkIfResponseIsHTMLorJSON(redirectResponse);
                    getAndPutIDsFromResponse();
                    mediateElseProcessAd(adRequestEvent, url);

                } catch (Exception exception) {
                    // Any exception from the chain above ends here; passing null makes adFailed
                    // build a null AdState and notify failure.
                    adFailed(null, adRequestEvent);
                }

            }
        });
    }


    private AdSourceProvider getAdSourceProvider() {
        return AdSourceManagerImpl.getInstance().getDefaultProvider();
    }
    private String createAdServerURL(AdSourceProvider provider,AdLoadRequestEvent adRequestEvent, String zone) {
        String developerCode = manifest.getDeveloper().getCode();
        adRequestEvent.setCode(developerCode);
        // Written into the shared map, so any later use of %ZONE% and %PROPERTY% sees this load's
        // values until another load overwrites them.
        macro.put("%ZONE%", zone);
        macro.put("%PROPERTY%", developerCode);
        return provider.getUrl(developerCode, zone);
    }

    private String getResponseFromAdServer(String zone, AdSourceProvider provider) {
        // Posted before the fetch, so OnAdRequested is sent even when the fetch then fails.
        TrackerManager.getInstance().postEvent("OnAdRequested", "", null);

        String developerCode = manifest.getDeveloper().getCode();
        return provider.getAd(developerCode, zone);
    }

    private String getRedirectResponse(String response) {
        // A JSON response may carry a redirect at {"url_route","<url>"}.
        JSONObject responseJSON = Utils.isResponseJSON(response);
        if (responseJSON != null) {
            try {
                // If url_route is absent the first response is kept; if the redirect fetch throws,
                // the error is logged and the first response is kept as well.
                String redirectUrl = (responseJSON.has("url_route")) ? responseJSON.getString("url_route") : null;
                if (redirectUrl != null) {
                    response = AdServerService.getAdFromAdServer(redirectUrl);
                }
            } catch (Exception e) {
                Loggy.adsource("Unable to redirect to url_route ", e);
            }
        }
        return response;
    }

    private void checkIfResponseIsHTMLorJSON(String response){
        // A body that does not parse as JSON is treated as HTML. Example: "<div>ad</div>" sets
        // HTML and clears adJSON, while {"payload":{}} sets adJSON and clears HTML.
        if (Utils.isResponseJSON(response) == null) {
            HTML = response;
            adJSON = null;
        } else {
            HTML = null;
            adJSON = Utils.isResponseJSON(response);
        }
    }

    private void getAndPutIDsFromResponse() {
        getIDsFromResponse();
        putIDsInMacros();
    }

    private void getIDsFromResponse() {
        JSONObject payloadJSON = getPayloadFromAdJSON();
        // The type comes from the top-level object's sdkType key, or from the type comment when
        // the response is HTML.
        adType = Utils.getStringFromAdResponse(HTML, adJSON, AD_TYPE_REGEX, "sdkType");
        // The ids below are read one level deeper, from the payload object.
        creativeID = Utils.getStringFromAdResponse(HTML, payloadJSON, CREATIVE_ID_MATCHER_PATTERN, "adsvrCreativeID");
        orderID = Utils.getStringFromAdResponse(HTML, payloadJSON, ORDER_ID_MATCHER_PATTERN, "adsvrOrderID");
        lineItemID = Utils.getStringFromAdResponse(HTML, payloadJSON, LINE_ID_MATCHER_PATTERN, "adsvrLineItemID");
        advertiserID = Utils.getStringFromAdResponse(HTML, payloadJSON, ADVERTISER_ID_PATTERN, "adsvrAdvertiserID");
    }

    private JSONObject getPayloadFromAdJSON(){
        JSONObject payloadJSON = null;
        try {
            // Yields null for an HTML response, for JSON with no payload key, or when payload is
            // not an object, since getJSONObject then throws and the exception is ignored.
            if (adJSON != null && adJSON.has("payload"))
                payloadJSON = adJSON.getJSONObject("payload");
        } catch (JSONException e) {
            //Do Nothing.
        }
        return payloadJSON;
    }

    private void putIDsInMacros(){
        // All four id macros are written on every load, with "0" for a missing id, so no value
        // from an earlier load is left in the shared map.
        if (creativeID == null) {
            macro.put("%CRID%", "0");
        } else {
            macro.put("%CRID%", creativeID);
        }
        if (lineItemID == null) {
            macro.put("%LINE_ITEM_ID%", "0");
        } else {
            macro.put("%LINE_ITEM_ID%", lineItemID);
        }
        if (orderID == null) {
            macro.put("%ORDID%", "0");
        } else {
            macro.put("%ORDID%", orderID);
        }
        if (advertiserID == null) {
            macro.put("%ADVERTISER_ID%", "0");
        } else {
            macro.put("%ADVERTISER_ID%", advertiserID);
        }
    }

    private void mediateElseProcessAd(AdLoadRequestEvent adRequestEvent, String url) {
        // A mediation source in the manifest takes precedence; if that path throws, the same
        // request falls back to processAd.
        if (willMediate()) {
            try {
                getMediationAd(adRequestEvent, url);
            } catch (Exception e) {
                processAd(adRequestEvent, url);
            }
        } else {
            processAd(adRequestEvent, url);
        }
    }

    private boolean willMediate() {
        return manifest.getMediationSource() != null;
    }

    private void getMediationAd(AdLoadRequestEvent adRequestEvent, String url) throws Exception {
        MediationSource mediationSource = manifest.getMediationSource();
        if (mediationSource != null) {
            // Built with MediationSource.TYPE rather than the parsed adType, and registered with
            // Macros inside getAdState before the mediation loader runs.
            AdState adState = getAdState(MediationSource.TYPE, adRequestEvent, url);
            MediationAdLoader mediationAdLoader = new MediationAdLoader(manifest, this);
            mediationAdLoader.getMediationAd(mediationSource, adState);
        }
    }

    /**
     * Validates the loaded ad and hands it to the workflow registered for its type,
     * or reports the load as failed.
     *
     * @param adRequestEvent the ad load request event
     * @param url the local url stored on the ad state
     */
    public void processAd(AdLoadRequestEvent adRequestEvent, String url) {
        if (isValidAd(adRequestEvent)) {
            AdState adState = getAdState(adType, adRequestEvent, url);
            if (adState != null) {
                // adType is settled by now, since isValidAd may have replaced a null type with the
                // fallback type; exceptions from the workflow become a failed null AdState rather
                // than being thrown.
                Workflow workflow = WorkflowRegistry.getInstance().retrieve(adType);
                try {
                    workflow.process(adState, manifest);
                } catch (Exception e) {
                    adFailed(null, adRequestEvent);
                }
            } else {
                adFailed(null, adRequestEvent);
            }
        } else {
            //Case: has valid response but not a valid ad.
            adFailed(null, adRequestEvent);
        }
    }

    /**
     * Rejects, in this order: no type and no creative id, the default type, and a missing creative
     * id. Each rejection builds an AdState carrying the HTML that this method does not notify;
     * processAd then notifies failure on a separate null AdState. Example: type "video" with a
     * null creativeID passes the first two checks and is rejected by the third.
     */
    private boolean isValidAd(AdLoadRequestEvent adRequestEvent) {
        if (adType == null) {
            Loggy.service("warning... type field is null... will check for id field assuming old style pelmevex ad...");
            // With no type but a creative id, the ad is treated as the "pelmevex" type.
            if (creativeID != null) {
                // Writes the field, so getAdState and the workflow lookup in processAd use this
                // type.
                adType = "pelmevex";
                Loggy.service("id found invoking pelmevex workflow for creative: " + creativeID);
            }
        }

        if (adType == null) {
            AdState adState = AdStateFactory.getInstance().createNull(adRequestEvent);
            adState.setHtml(HTML);
            return false;
        }

        if (DEFAULT_TYPE.equals(adType)) {
            Loggy.service("default ad detected using type field. invoking backfill workflow.");
            AdState adState = AdStateFactory.getInstance().createDefault(adRequestEvent);
            adState.setHtml(HTML);
            return false;
        }

        if (creativeID == null) {
            Loggy.service("could not extract creative id");
            AdState adState = AdStateFactory.getInstance().createNull(adRequestEvent);
            adState.setHtml(HTML);
            return false;
        }

        return true;
    }

    /**
     * Copies all four ids and the request URL onto a new state and attaches whichever body
     * checkIfResponseIsHTMLorJSON kept, JSON or HTML.
     */
    private AdState getAdState(String adType, AdLoadRequestEvent adRequestEvent, String url) {
        AdState adState = AdStateFactory.getInstance().create(adType, adRequestEvent);
        // adId receives the advertiser id, not the line item id.
        adState.adId = advertiserID;
        adState.lineItemId = lineItemID;
        adState.orderId = orderID;
        adState.creativeId = creativeID;
        adState.localUrl = url;
        if (adJSON == null) {
            adState.setHtml(HTML);
        } else {
            adState.setDfpJSON(adJSON);
        }
        // The state is registered with Macros for its zone before it is returned, on both the
        // mediation and the direct path.
        Macros.getInstance().addStateforZone(adState);
        return adState;
    }


    /**
     * Every caller in this class passes null, so a null AdState carrying the current HTML is
     * created and then notified as failed.
     */
    private void adFailed(AdState adState, AdLoadRequestEvent adRequestEvent) {
        if (adState == null) {
            adState = AdStateFactory.getInstance().createNull(adRequestEvent);
            adState.setHtml(HTML);
        }
        adState.notifyFailed();
    }
}
