/*
 * Downloads the app's manifest from the manifest service on background threads and keeps reloading
 * it. loadManifestInit posts bootstrap metric events, asks the init endpoint whether the device id
 * may be tracked, stores that answer on Device and then calls loadManifest. loadManifest fetches
 * and parses the manifest, deletes stored asset files the manifest no longer defines, posts load
 * events, tells the listener and schedules loadManifestInit again after the manifest's TTL. A
 * failure on either path schedules a retry whose delay grows by 20 seconds per attempt; both paths
 * share one attempts counter and stop retrying once it exceeds maxRetry.
 */
package com.pelmevex.android.core;

import android.content.Context;

import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.network.AdServerService;
import com.pelmevex.android.network.ManifestService;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.storagemanager.StorageManagerImpl;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to load the manifest when the App has initiallized the SDK.
 * Also has functionality for reporting events to the metrics server on device status info.
 */
public class ManifestLoader {
	private String appID;
	private String baseURL;
	private Context context;
	private IAdEventsListener listener;
	/**
	 * volatile because it is written on download threads and read by getManifest from any thread.
	 */
	private volatile Manifest manifest;
	/**
	 * Trace with 10: the first failure gives a 0-second delay and attempts 1, the tenth gives 180
	 * seconds and attempts 10, both scheduled; the eleventh makes attempts 11 and no further retry
	 * is scheduled.
	 */
	int maxRetry = 10;
	int attempts = 0;

	/**
	 * Constructor
	 * @param context Application Context
	 * @param baseURL manifest service url
	 * @param appID provided application ID
	 * @param listener IAdEventsListener 
	 */
	public ManifestLoader(Context context, String baseURL, String appID, IAdEventsListener listener) {
		this.context = context;
		this.baseURL = baseURL;
		this.appID = appID;
		this.listener = listener;
	}

	/**
	 * Checks whether the device id may be tracked, then loads the manifest.
	 */
	public void loadManifestInit() {
		// Each call starts a new thread; repeated loading comes only from retries and TTL reloads
		// calling back in.
		Thread thread = new Thread() {
			public void run() {
				// With no network, or a missing base URL or app id, nothing is sent and a retry is
				// scheduled instead.
				if (Utils.isNetworkConnected(context) && areManifestCredentialsValid()) {
					try {
							sendTrackingEventForBootStrapRequested();
							// canTrackDeviceID returns false on any error, so a failing init call
							// still lets the manifest load, with tracking off.
							boolean canTrack = canTrackDeviceID();
							Device.getInstance().setTrackStatus(canTrack);
							sendTrackingEventForOnBootstrapReturned(String.valueOf(canTrack));
							// Reset only after the bootstrap calls succeed, so manifest download
							// retries start again from a 0-second delay with the full allowance.
							maxRetry = 10; attempts = 0;
							loadManifest();


					} catch (Exception e) {
						Loggy.manifest("Failed to download loadManifestInit: ", e);
						// Post-increment, so the delay uses the count from before this failure:
						// the first retry waits 0 seconds and the second waits 20.
						int delaySeconds = attempts++ * 20;
						attemptToLoadManifestInit(delaySeconds);
					}
			
				} else {
					Loggy.manifest("Failed to download loadManifestInit: ");
					int delaySeconds = attempts++ * 20;
					attemptToLoadManifestInit(delaySeconds);
				}
			}
		};
		thread.start();
	}

	private boolean canTrackDeviceID(){
		try {
			String canDeviceIDBaseURL = "https://mobile.sdkhost.example/init/";
			// Any exception, including a null result, reports OnBootstrapFailed with the exception
			// message and yields false; a reply without canTrack also yields false.
			JSONObject initJSON = ManifestService.canTrackID(canDeviceIDBaseURL,appID, context) ;
			if(initJSON.has("canTrack")){
				return initJSON.getBoolean("canTrack");
			}
		}catch(Exception e){
			try {
				sendTrackingEventForOnBootstrapFailed(e.getMessage());
			}catch(Exception exp){}
		}
		return false;
	}

	private void attemptToLoadManifestInit(long delaySeconds){
		// Compared with the count that the caller has already incremented; see maxRetry for the
		// traced limits.
		if(this.attempts <= maxRetry) {
			// Each retry makes a new executor, shut down at once: it still runs the task scheduled,
			// then its threads end.
			ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(4);
			executorService.schedule(new Runnable() {
				@Override
				public void run() {
					loadManifestInit();
				}
			}, delaySeconds, TimeUnit.SECONDS);
			executorService.shutdown();
		}
	}

	/**
	 * Downloads manifest from the network
	 */
	public void loadManifest() {
		Thread thread = new Thread() {
			public void run() {
				// The same gate as loadManifestInit, but failures here retry only the manifest
				// download, not the bootstrap calls.
				if (Utils.isNetworkConnected(context) && areManifestCredentialsValid()) {
					try {
						sendTrackingEventForOnManifestRequested();
						fetchManifest();
						if (manifest != null) {
							reconcileAssetDifferences();
							sendTrackingEventsForManifestLoaded();
							attempts = 0;
							// With attempts just reset to 0, the limit check passes and the next
							// full bootstrap runs after the manifest TTL, read as seconds.
							attemptToLoadManifestInit(manifest.getTTL());

							// The listener hears onStarted after every successful load, including
							// each TTL reload.
							if(listener != null)
								listener.onStarted("");
						} else {
							int delaySeconds = attempts++ * 20;
							attemptToRedownloadManifest(delaySeconds);
						}
					} catch (Exception e) {
						Loggy.manifest("Failed to download manifest: ", e);
						int delaySeconds = attempts++ * 20;
						attemptToRedownloadManifest(delaySeconds);
					}
				} else {
					int delaySeconds = attempts++ * 20;
					attemptToRedownloadManifest(delaySeconds);
				}
			}
		};
		thread.start();
	}

	private boolean areManifestCredentialsValid() {
		// Both the base URL and the app id are needed.
		return Utils.isValidString(baseURL) && Utils.isValidString(appID);
	}

	private Manifest fetchManifest() throws JSONException {
		// Read aside and then set, so getManifest keeps the previous manifest while this one is
		// read; a failed download leaves manifest null and triggers a retry.
		Manifest fetched = null;
		JSONObject manifestJSON = ManifestService.downloadManifest(baseURL, appID, context);
		if (manifestJSON != null) {
			fetched = new Manifest();
			fetched.read(manifestJSON);
		}
		manifest = fetched;
		return manifest;
	}

	/**
	 * Deletes each entry directly under the asset base path whose name the new manifest does not
	 * define; File.delete returns false without throwing for a non-empty directory, and that
	 * result is ignored.
	 */
	private void reconcileAssetDifferences() {
		File basePath = StorageManagerImpl.getInstance(context).getAssetBasePath();
		if (basePath == null || !basePath.exists()) {
			return;
		}

		Loggy.manifest("reconciling assets in base path: " + basePath);

		File[] files = basePath.listFiles();
		// There is nothing to reconcile when the folder is empty or listFiles returns null because
		// it cannot be read.
		if (files == null || files.length <= 0) {
			return;
		}

		for (File file : files) {
			String asset = file.getName();
			if (asset != null && !manifest.isAssetDefined(asset)) {

				file.delete();

			}
		}
	}

	private void sendTrackingEventsForManifestLoaded() {
		// These three events are posted in this order after every successful manifest load.
		TrackerManager.getInstance().postEvent("OnInit", "", null);
		TrackerManager.getInstance().postEvent("OnManifestLoaded", "ext", null);
		TrackerManager.getInstance().postEvent("OnStarted", "ext", null);
	}


	private void sendTrackingEventForBootStrapRequested() throws Exception{
		// A metrics GET with empty ad id fields and the action OnBootstrapRequested; the response
		// body is not used.
		String url = "https://metrics.sdkhost.example/v2/metrics/?adsvrLineItemID=&adsvrAdvertiserID=&adsvrOrderID=&adsvrCreativeID=&adsvrPropertyAdUnit=&adsvrZoneAdUnit=&mbrixAppKey="
				+ appID
				+ "&mbrixDeviceID=&mbrixVideoDuration=&mbrixHost=&mbrixSDKVersion=1.8.3&mbrixSDKBuild=001&mbrixOS=Android&mbrixPlatform=&mbrixAction=OnBootstrapRequested&mbrixClientTimeStamp="
				+ Utils.getEpochTime() + "&mbrixClientWidth=&mbrixClientHeight=&mbrixAppSession="
				+ App.getInstance().getSessionId() + "&mbrixValue=";
		AdServerService.getAdFromAdServer(url);
    }

	private void sendTrackingEventForOnBootstrapReturned(String canTrack) throws Exception{
		String url = "https://metrics.sdkhost.example/v2/metrics/?adsvrLineItemID=&adsvrAdvertiserID=&adsvrOrderID=&adsvrCreativeID=&adsvrPropertyAdUnit=&adsvrZoneAdUnit=&mbrixAppKey="
				+ appID
				+ "&mbrixDeviceID=&mbrixVideoDuration=&mbrixHost=&mbrixSDKVersion=1.8.3&mbrixSDKBuild=001&mbrixOS=Android&mbrixPlatform=&mbrixAction=OnBootstrapReturned&mbrixClientTimeStamp="
				+ Utils.getEpochTime() + "&mbrixClientWidth=&mbrixClientHeight=&mbrixAppSession="
				+ App.getInstance().getSessionId() + "&mbrixValue=" + (canTrack == null ? "" : canTrack);
		AdServerService.getAdFromAdServer(url);
	}

	private void sendTrackingEventForOnBootstrapFailed(String value) throws Exception{
		// A null exception message is sent as an empty value.
		String encodedValue = URLEncoder.encode(value==null?"":value, "UTF-8");//Encode value before putting in.
		String url = "https://metrics.sdkhost.example/v2/metrics/?adsvrLineItemID=&adsvrAdvertiserID=&adsvrOrderID=&adsvrCreativeID=&adsvrPropertyAdUnit=&adsvrZoneAdUnit=&mbrixAppKey="
				+ appID
				+ "&mbrixDeviceID=&mbrixVideoDuration=&mbrixHost=&mbrixSDKVersion=1.8.3&mbrixSDKBuild=001&mbrixOS=Android&mbrixPlatform=&mbrixAction=OnBootstrapFailed&mbrixClientTimeStamp="
				+ Utils.getEpochTime() + "&mbrixClientWidth=&mbrixClientHeight=&mbrixAppSession="
				+ App.getInstance().getSessionId() + "&mbrixValue=" + encodedValue;
		AdServerService.getAdFromAdServer(url);
	}

	private void sendTrackingEventForOnManifestRequested() throws Exception{
		String url = "https://metrics.sdkhost.example/v2/metrics/?adsvrLineItemID=&adsvrAdvertiserID=&adsvrOrderID=&adsvrCreativeID=&adsvrPropertyAdUnit=&adsvrZoneAdUnit=&mbrixAppKey="
				+ appID
				+ "&mbrixDeviceID=&mbrixVideoDuration=&mbrixHost=&mbrixSDKVersion=1.8.3&mbrixSDKBuild=001&mbrixOS=Android&mbrixPlatform=&mbrixAction=OnManifestRequested&mbrixClientTimeStamp="
				+ Utils.getEpochTime() + "&mbrixClientWidth=&mbrixClientHeight=&mbrixAppSession="
				+ App.getInstance().getSessionId() + "&mbrixValue=";
		AdServerService.getAdFromAdServer(url);
	}

	private void attemptToRedownloadManifest(final long delaySeconds) {
		// The same limit rule as attemptToLoadManifestInit, but the scheduled task re-runs only
		// loadManifest.
		if(this.attempts <= maxRetry) {
			ScheduledExecutorService executorService = new ScheduledThreadPoolExecutor(4);
			executorService.schedule(new Runnable() {
				@Override
				public void run() {
					loadManifest();
				}
			}, delaySeconds, TimeUnit.SECONDS);
			executorService.shutdown();
		}
	}

	/**
	 * Returns manifest
	 */
	public Manifest getManifest() {
		// Null until the first successful load, and null again after a download that returns no
		// JSON, until a later retry succeeds.
		return manifest;
	}
}
