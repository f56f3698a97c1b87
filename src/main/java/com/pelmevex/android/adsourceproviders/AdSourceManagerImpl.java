/*
 * Sends ad requests to one of three providers, keyed by the source types "doubleclick", "vast" and
 * "mapped" and held in a lazily created singleton. Callers get the instance through getInstance
 * and register properties with setAdSourceProperties, which also makes that provider the default.
 * They then ask for ads or URLs either by source type or by the source type of a creative in a
 * manifest. An unregistered type is logged and yields null.
 */
package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.manifest.AdSource;
import com.pelmevex.android.manifest.Creative;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.network.AdSourceManager;
import com.pelmevex.android.network.AdSourceProvider;
import com.pelmevex.android.utils.Loggy;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AdSourceManagerImpl implements AdSourceManager {
	
	/**
	 * Filled once in the constructor, so a lookup with any key other than the three registered
	 * types returns null.
	 */
	final ConcurrentMap<String, AdSourceProvider> providers;
	
	/**
	 * Null until setAdSourceProperties finds a provider; after that it is the provider whose
	 * properties were set most recently.
	 */
	AdSourceProvider defaultProvider;
	
	private AdSourceManagerImpl() {
		providers = new ConcurrentHashMap<String, AdSourceProvider>();
		
		providers.put("doubleclick", new DoubleClickAdProvider());
		providers.put("vast", new VastAdProvider());
		providers.put("mapped", new MappedAdProvider());
	}
	
	public AdSourceProvider getDefaultProvider() {
		return defaultProvider;
	}
	
	public String getAd(String adSource, String zone, String logicalUrl) {
		
		AdSourceProvider provider = providers.get(adSource);
		
		if (provider == null) {
			
			Loggy.adsource("unable to find ad provider for source_type " + adSource);
			return null;
		}
		
		return provider.getAd(zone, logicalUrl);
	}
	
	public String getUrlForAdSource(String adSource, String zone, String logicalUrl) {
		
		AdSourceProvider provider = providers.get(adSource);
		
		if (provider == null) {
			
			Loggy.adsource("unable to find ad provider for source_type " + adSource);
			return null;
		}
		
		return provider.getUrl(zone, logicalUrl);
	}
	
	public AdSourceProvider getAdProviderBySourceType(String sourceType) {
		return providers.get(sourceType);
	}
	
	/**
	 * Finds the creative in the manifest, then maps its source type to a provider. A missing
	 * creative or an unknown type gives null and a log line.
	 */
	public AdSourceProvider getAdProviderByCreativeId(Long creativeId, Manifest manifest) {
		
		Creative creative = manifest.getCreative(creativeId);
		
		if (creative == null) {
			
			Loggy.adsource("unable to find creative for id " + creativeId + " - ad source not found");
			return null;
		}
		
		
		String sourceType = creative.getSourceType();
		AdSourceProvider provider = providers.get(sourceType);
		
		if (provider == null) {
			
			Loggy.adsource("unable to find ad provider for source_type " + sourceType + " - ad provider not found");
		}
		
		return provider;
	}
	
	static AdSourceManager singleton;
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static AdSourceManager getInstance() {
		
		if (singleton == null) {
			singleton = new AdSourceManagerImpl();
		}
		
		return singleton;
	}

	@Override
	public void setAdSourceProperties(AdSource props) {
		
		// props must not be null, because its source type is read before anything else to choose
		// the provider that receives it.
		AdSourceProvider provider = providers.get(props.getSourceType());
		
		if (provider == null) {
			
			Loggy.adsource("unable to register ad_source properties for source_type " + props.getSourceType());
			return;
		}
		
		// Reached only for a registered type, so an unknown type leaves the previous default in
		// place.
		defaultProvider = provider;
		provider.setAdSourceProperties(props);
		Loggy.adprovider("set adsource properties - " + props);
	}

}
