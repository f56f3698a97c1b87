/*
 * Fetches a mediated ad for a POST mediation source and hands it to the VAST workflow. When
 * mediation is skipped, returns no payload or fails, it falls back to the Adloader's normal
 * processing instead. getMediationAd drives the path: it posts a requested event, downloads the
 * mediation response, and reports a returned or failed metric. It then builds a VastAdSource from
 * the source JSON plus the payload, stores it on the AdState and runs the workflow with the
 * manifest. Fallback paths call processAd with the AdState's request event and local URL.
 */
package com.pelmevex.android.core;

import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.manifest.MediationSource;
import com.pelmevex.android.manifest.VastAdSource;
import com.pelmevex.android.network.MediationService;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.MediationFailed;
import com.pelmevex.android.workflow.MediationResponse;
import com.pelmevex.android.workflow.VastWorkflow;

import java.net.URLEncoder;

import org.json.JSONObject;

public class MediationAdLoader {


    private Manifest manifest;
    private Adloader adloader;

    /**
     * The manifest is only read by the VAST workflow, while the adloader receives every fallback
     * call.
     */
    public MediationAdLoader(Manifest manifest, Adloader adloader) {
        this.manifest = manifest;
        this.adloader = adloader;

    }

    public void getMediationAd(MediationSource mediationSource, AdState adState) throws Exception {
        // Mediation is only requested for POST sources; otherwise the ad is processed directly.
        if (mediationSource.getCall_method().equals("POST")) {
            // An exception from the tracker, the download, the metric call or the source building
            // lands in the catch below, which falls back to plain processing if an adloader
            // exists.
            try {
                TrackerManager.getInstance().postEvent("OnMediationRequested", "", adState);
                // Download the mediation response
                MediationResponse mediationResponse = getMediation(mediationSource);

                // Post mediation metrics
                makeMediationMetricCall(mediationResponse, adState);

                if (mediationResponse.getPayload() != null) {
                    VastAdSource vastAdSource = createVastAdSource(mediationResponse, mediationSource);
                    if (vastAdSource != null) {
                        updateAdStateForMediation(adState, vastAdSource);
                        downloadMediationAd(adState);
                    } else {
                        adloader.processAd(adState.getRequestEvent(), adState.localUrl);
                    }
                } else {
                    adloader.processAd(adState.getRequestEvent(), adState.localUrl);
                }
            } catch (Exception e) {
                if (adloader != null) {
                    adloader.processAd(adState.getRequestEvent(), adState.localUrl);
                }
            }
        } else {
            adloader.processAd(adState.getRequestEvent(), adState.localUrl);
        }
    }

    /**
     * Retrieves the mediation payload.
     */
    private MediationResponse getMediation(MediationSource mediationSource)
            throws Exception {
        return MediationService.getMediationResponse(mediationSource.getAdCallUri(), mediationSource.getJson());
    }

    private void makeMediationMetricCall(MediationResponse mediationResponse, AdState adState)
            throws Exception {

        String urlFriendlyString = "";
        // A null response leaves the status string empty. Both a null response and a response
        // without payload are reported as a failure below.
        if (mediationResponse != null) {
            // The status is URL-encoded and then each '+' is turned into %20, so "no fill" becomes
            // "no+fill" and then "no%20fill".
            urlFriendlyString = URLEncoder.encode(mediationResponse.getStatus(), "UTF-8");
            urlFriendlyString = urlFriendlyString.replaceAll("\\+", "%20");
        }

        // Check for mediation failure
        if (mediationResponse == null || mediationResponse.getPayload() == null) {
            TrackerManager.getInstance().postEvent("OnMediationFailed", urlFriendlyString, adState);
        }// Otherwise, post mediation returned metric
        else {
            TrackerManager.getInstance().postEvent("OnMediationReturned", urlFriendlyString, adState);
        }
    }

    private VastAdSource createVastAdSource(MediationResponse mediationResponse, MediationSource mediationSource) throws Exception {

        VastAdSource vastAdSource = new VastAdSource();
        // The new source first takes the mediation source's own JSON settings, and only then gets
        // the downloaded payload, so the workflow sees both.
        vastAdSource.read(new JSONObject(mediationSource.getJSONObject()));
        vastAdSource.setPayload(mediationResponse.getPayload());
        return vastAdSource;
    }

    private void updateAdStateForMediation(AdState adState, VastAdSource vastAdSource) {
        adState.setAdSource(vastAdSource);
    }

    private void downloadMediationAd(final AdState adState) {

        VastWorkflow workflow = new VastWorkflow();
        // The workflow reports failure through this callback, which restarts plain processing for
        // the same request. An exception thrown by process takes the same fallback.
        workflow.setMediationFailed(new MediationFailed() {
            @Override
            public void MediationHasFailed() {

                adloader.processAd(adState.getRequestEvent(), adState.localUrl);


            }
        });
        try {
            workflow.process(adState, manifest);
        } catch (Exception e) {
            adloader.processAd(adState.getRequestEvent(), adState.localUrl);

        }

    }
}
