/*
 * Builds DoubleClick ad request URLs from DfpAdSource properties and fetches ads from them.
 * Without an ad server URL it composes a test URL from the base URI, zone tag, logical URL, URI
 * properties and a random ord value. With one, it substitutes URL-encoded values from the shared
 * Macros map and from the properties into that template. Building a URL from the template also
 * writes the %DFP_ARGS% macro back into the shared map.
 */
package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.manifest.DfpAdSource;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.utils.Loggy;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

public class DoubleClickAdProvider extends AdProviderBase<DfpAdSource> {

	
	@Override
	public String getAd(String zoneAdTag, String logicalUrl) {
		
		if (props == null) {
			
			Loggy.adprovider("unable to fetch ad for zone " + logicalUrl + " ad source properties unset");
			return null;
		}
		
		return retrieve(getUrl(zoneAdTag, logicalUrl), null);
	}

	/**
	 * Scales Math.random(), which lies in [0,1), to a non-negative long, giving each test URL a
	 * fresh ord value.
	 */
	private long getRandomizer() {
		double random = Math.random() * Long.MAX_VALUE;
		return (long)random;
	}

	@Override
	public String getUrl(String zoneAdTag, String logicalUrl) {
		
		if (props == null) {
			
			Loggy.adprovider("unable to fetch url for zone " + logicalUrl + " ad source properties unset");
			return null;
		}
		
		if (props.getAdServerUrl() == null) {
			String prefixUrl = props.getBaseURI();
			// For example, base "B", zone "z", logical "l", URI properties "p;" and random 42 give
			// "Bz/l;p;ord=42".
			String prefixTestDfp = String.format(Locale.US, "%s%s/%s;%sord=%d", prefixUrl, zoneAdTag, logicalUrl, props.getUriProperties(), getRandomizer());
			Loggy.adprovider("DoubleClickAdProvider testdfp = "+  prefixTestDfp);
			return prefixTestDfp;
		}
		
		
		String contentSourceUrl = props.getAdServerUrl();
		// URL-encode macro values before substituting them into the URL
		try {
			for (Map.Entry<String, Object> entry : Macros.getInstance().macros.entrySet()) {
				
				// %ADSTATE% is skipped, and each other value is encoded with "+" turned into
				// "%20". Keys are treated as regular expressions by replaceAll. Any exception in
				// this block keeps only the substitutions done so far.
				if (!entry.getKey().equals("%ADSTATE%")) {
					String value = URLEncoder.encode((String)entry.getValue(),"UTF-8");
		            value = value.replaceAll("\\+", "%20");
		            contentSourceUrl = contentSourceUrl.replaceAll(entry.getKey(), value);
				}
	        }
			contentSourceUrl = contentSourceUrl.replaceAll("%FEAT%",URLEncoder.encode(props.getFeatures(), "UTF-8").replaceAll("\\+", "%20"));
			contentSourceUrl = contentSourceUrl.replaceAll("%SZ%", props.getUriPropertiesFromManifest());
			// Everything after "&t=" is re-encoded as one value, so "...&t=a b" becomes
			// "...&t=a%20b". A URL without "&t=" has no second part and throws here.
			String[] urlParts = contentSourceUrl.split("&t=");
			String tval = URLEncoder.encode(urlParts[1], "UTF-8").replaceAll("\\+", "%20");
			contentSourceUrl = urlParts[0] + "&t=" + tval;
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Runs even when substitution failed, so every template-based URL build refreshes
		// %DFP_ARGS%.
		String dfpArgs = props.getUriPropertiesFromManifest()+";" +  props.getDFPargs() + ";";
		Macros.getInstance().macros.put("%DFP_ARGS%", dfpArgs);
		
		return contentSourceUrl;
	}

	@Override
	public String getLogicalUrl(String zoneAdTag, String logicalUrl) {
		
		return getUrl(zoneAdTag, logicalUrl);
	}

	

}
