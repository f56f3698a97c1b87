package com.pelmevex.android.workflow;

/**
 * Builds the ad state for a load: one of the given type, a null one, or a "default" (backfill) one.
 */
public class AdStateFactory {

    public static final String DEFAULT_TYPE = "default";
    private static final AdStateFactory instance = new AdStateFactory();

    public static AdStateFactory getInstance() {
        return instance;
    }

    public AdState create(String type, AdLoadRequestEvent requestEvent) {
        return new AdState(type, requestEvent);
    }

    public AdState createNull(AdLoadRequestEvent requestEvent) {
        // Its type is "null". It is otherwise a plain AdState.
        return new NullAdState(requestEvent);
    }

    public AdState createDefault(AdLoadRequestEvent requestEvent) {
        // Same class as a regular state; only the type "default" differs.
        return new AdState(DEFAULT_TYPE, requestEvent);
    }
}
