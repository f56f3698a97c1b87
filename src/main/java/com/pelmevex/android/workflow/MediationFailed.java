package com.pelmevex.android.workflow;

/**
 * Told when a mediated ad could not be readied, so the regular ad is used instead.
 */
public interface MediationFailed {
    /**
     * Called instead of failing the zone, so the implementer must fall back to the regular ad
     * itself.
     */
    void MediationHasFailed();
}
