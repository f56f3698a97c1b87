/*
 * Resolves ad URLs by looking up the logical URL in the URI mapping of the MappedAdSource, and
 * fetches ads from the mapped URL. Without properties set, both methods log and return null.
 */
package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.manifest.MappedAdSource;
import com.pelmevex.android.utils.Loggy;

public class MappedAdProvider extends AdProviderBase<MappedAdSource> {

	@Override
	public String getAd(String zoneAdTag, String logicalUrl) {
		
		if (props == null) {
			
			Loggy.adprovider("unable to fetch ad for zone " + logicalUrl + " ad source properties unset");
			return null;
		}
		
		return retrieve(getUrl(zoneAdTag, logicalUrl), null);
	}

	@Override
	public String getUrl(String zoneAdTag, String logicalUrl) {
		
		if (props == null) {
			
			Loggy.adprovider("unable to fetch url for zone " + logicalUrl + " ad source properties unset");
			return null;
		}
		
		// An unmapped logical URL gives null, and getAd hands that value to retrieve without a
		// check.
		return props.getUriMapping().get(logicalUrl);
	}

	@Override
	public String getLogicalUrl(String zoneAdTag, String logicalUrl) {
		
		return getUrl(zoneAdTag, logicalUrl);
	}

}
