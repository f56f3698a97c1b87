package com.pelmevex.android.workflow;

import java.io.InputStream;

/**
 * The mediation server's answer: a status text and, when it filled, the VAST payload.
 */
public class MediationResponse {

    private String status;
    /**
     * Nothing here closes the stream. Whoever reads it owns it.
     */
    private InputStream payload;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public InputStream getPayload() {
        return payload;
    }

    public void setPayload(InputStream payload) {
        this.payload = payload;
    }
}
