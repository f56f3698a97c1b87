/*
 * Base for the ad source providers. It holds the typed properties that each subclass reads, and it
 * fetches an ad through the ad server service by URL, returning null on any failure.
 */
package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.network.AdServerService;
import com.pelmevex.android.network.AdSourceProvider;

import java.util.Map;

public abstract class AdProviderBase<T> implements AdSourceProvider<T>{

	protected T props = null;
	
	@Override
	public void setAdSourceProperties(T props) {
		this.props = props;
	}

	
	/**
	 * The headers argument is ignored, because only the URL reaches the service.
	 */
	public String retrieve(String url, Map<String, String> headers) {
			try {
				return AdServerService.getAdFromAdServer(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return null;
	}

}
