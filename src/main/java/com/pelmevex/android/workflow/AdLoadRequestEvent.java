package com.pelmevex.android.workflow;

/**
 * A request to load an ad for a zone; the developer code is added once the manifest is known.
 */
public class AdLoadRequestEvent {

    private final String zone;
    /**
     * Null until setCode runs. AdState.getCode passes it on as it is.
     */
    private String code;

    public AdLoadRequestEvent(String zone) {
        this.zone = zone;
    }

    public String getZone() {
        return zone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
