package com.pelmevex.android.workflow;

import com.pelmevex.android.manifest.AdSource;
import com.pelmevex.android.manifest.AdVariable;
import com.pelmevex.android.manifest.Asset;
import com.pelmevex.android.manifest.Creative;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.manifest.Template;
import com.pelmevex.android.network.StorageManager;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.storagemanager.StorageManagerImpl;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Readies an HTML or payload ad: caches its creative's assets, its media files and, for a payload
 * ad (one without HTML), the ad source's template, whose cached page becomes the ad's HTML. The ad
 * is announced once every file is in, and fails if one cannot be fetched.
 */
public class Workflow {

    /**
     * Every url is queued once, and the ad learns the outcome through onDone. If nothing needs
     * fetching, it learns at once on this thread. A payload ad without a template throws before
     * anything is queued.
     */
    public void process(final AdState adState, final Manifest manifest) throws Exception {
        StorageManager storage = StorageManagerImpl.getInstance(App.getInstance().getContext());
        final String baseDir = storage.baseDir();
        final Map<String, String> files = new HashMap<String, String>();
        Template template = null;
        String templateFile = null;
        if (adState.getHtml() == null) {
            template = getTemplate(adState, manifest);
            if (template == null) {
                throw new Exception("no template for the payload of zone " + adState.getZone());
            }
            // The template page's cache path is fixed here, named as add names files, so the
            // callback can read the page once it is cached.
            templateFile = baseDir + "/" + Manifest.createIdFromURL(template.getTemplateUri());
        }
        // This final copy exists because the anonymous DownloadSet reads it. It is null for an
        // HTML ad, so ready leaves that ad's HTML as it is.
        final String page = templateFile;
        DownloadSet downloads = new DownloadSet() {
            @Override
            protected void onDone(boolean success) {
                if (success) {
                    ready(adState, files, page);
                } else {
                    Workflow.this.failed(adState);
                }
            }
        };

        // If the creative id is not a number, there is no creative. Brand name and ad variables
        // then stay unset, and only template and media files are queued.
        Creative creative = findCreative(adState, manifest);
        if (creative != null) {
            adState.setBrandName(creative.getName());
            adState.setMbrixVars(getMbrixVars(adState.getZone(), creative, manifest));
            for (Asset asset : creative.getAssets(manifest).values()) {
                if (asset != null) {
                    add(downloads, files, baseDir, asset.getUrl(), manifest);
                }
            }
        }
        // The template page is queued together with its own assets, so onDone fires only once the
        // page and everything it loads are cached.
        if (template != null) {
            add(downloads, files, baseDir, template.getTemplateUri(), manifest);
            for (String asset : template.getAssets()) {
                add(downloads, files, baseDir, asset, manifest);
            }
        }
        for (String mediaFile : getMediaFiles(adState)) {
            add(downloads, files, baseDir, mediaFile, manifest);
        }

        // Nothing is queued, for example an HTML ad whose creative id gives no creative. Waiting
        // on a fetch would never end, so the ad is readied now.
        if (downloads.size() == 0) {
            ready(adState, files, page);
        } else {
            storage.fetch(downloads);
        }
    }

    /**
     * The template for payload ads, named by the manifest's ad source.
     */
    protected Template getTemplate(AdState adState, Manifest manifest) {
        AdSource adSource = manifest.getAdSource();
        if (adSource == null || adSource.getTemplateId() == null) {
            return null;
        }
        return manifest.getTemplate(adSource.getTemplateId());
    }

    /**
     * Files the ad plays, cached with its assets; an HTML or payload ad has none.
     */
    protected List<String> getMediaFiles(AdState adState) {
        return Collections.<String>emptyList();
    }

    /**
     * Queues url into the cache file named by its asset id, unless already queued. The manifest's
     * size for the asset is what a cached copy is checked against.
     */
    private void add(DownloadSet downloads, Map<String, String> files, String baseDir, String url, Manifest manifest)
            throws MalformedURLException {
        String id = Manifest.createIdFromURL(url);
        String file = baseDir + "/" + id;
        // Files are keyed by url, so a url named by both the creative and the template is fetched
        // and mapped once.
        if (!files.containsKey(url)) {
            Asset asset = manifest.getAsset(id);
            // The size is 0 when the manifest lists no asset under this id.
            downloads.add(new DownloadItem(url, file, asset == null ? 0 : asset.getSize()));
            files.put(url, file);
        }
    }

    private Creative findCreative(AdState adState, Manifest manifest) {
        try {
            // A null or non-numeric id makes Long.valueOf throw NumberFormatException, which is
            // treated as no creative.
            return manifest.getCreative(Long.valueOf(adState.getCreativeId()));
        } catch (NumberFormatException e) {
            Loggy.workflow("creative id is not a manifest id: " + adState.getCreativeId());
            return null;
        }
    }

    /**
     * The zone's ad variables for the creative's product, or for every product when the creative
     * names none.
     */
    private HashMap<String, String> getMbrixVars(String zone, Creative creative, Manifest manifest) {
        HashMap<String, String> vars = new HashMap<String, String>();
        // A zone with no variables gives an empty map, never null.
        List<AdVariable> adVariables = manifest.getAd_variables().get(zone);
        if (adVariables != null) {
            for (AdVariable adVariable : adVariables) {
                if (adVariable.getProductVars() == null) {
                    continue;
                }
                for (Map.Entry<String, HashMap<String, String>> product : adVariable.getProductVars().entrySet()) {
                    // A key set by two matching products keeps the value of the later one in
                    // iteration order.
                    if (creative.getProductType() == null || creative.getProductType().equals(product.getKey())) {
                        vars.putAll(product.getValue());
                    }
                }
            }
        }
        return vars;
    }

    /**
     * A payload ad's HTML is its cached template page, read in here.
     */
    protected void ready(AdState adState, Map<String, String> files, String page) {
        try {
            // Page is null for an HTML ad, which keeps its own HTML.
            if (page != null) {
                InputStream in = new FileInputStream(page);
                adState.setHtml(Utils.convertStreamToString(in));
                in.close();
            }
        } catch (Exception e) {
            Loggy.workflow("unable to read the template of zone " + adState.getZone());
            failed(adState);
            return;
        }
        // The cached files are set before notifyReady, so whatever the ad notifies already finds
        // them.
        adState.setCachedFiles(files);
        adState.notifyReady();
        Notifier.getInstance().notifyLoaded(adState);
    }

    protected void failed(AdState adState) {
        adState.notifyFailed();
    }
}
