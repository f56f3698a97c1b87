/*
 * Provider for VAST sources whose getUrl returns null whether or not properties are set. As a
 * result, getAd logs when properties are missing and otherwise returns null without contacting the
 * ad server.
 */
package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.manifest.VastAdSource;
import com.pelmevex.android.utils.Loggy;

public class VastAdProvider extends AdProviderBase<VastAdSource> {

	@Override
	public String getAd(String zoneAdTag, String logicalUrl) {
		
		if (props == null) {
			
			Loggy.adprovider("unable to fetch ad for zone " + logicalUrl + " ad source properties unset");
			return null;
		}
		
		String url = getUrl(zoneAdTag, logicalUrl);
		
		// This check means retrieve is never called with a null URL.
		if (url == null) {
			
			return null;
		}
		
		return retrieve(url, null);
	}

	@Override
	public String getUrl(String zoneAdTag, String logicalUrl) {
		
		if (props == null) {
			
			Loggy.adprovider("unable to fetch url for zone " + logicalUrl + " ad source properties unset.  returning milone url");
			return null;
		}
		
		return null;
	}

	@Override
	public String getLogicalUrl(String zoneAdTag, String logicalUrl) {
		
		return getUrl(zoneAdTag, logicalUrl);
	}

}
