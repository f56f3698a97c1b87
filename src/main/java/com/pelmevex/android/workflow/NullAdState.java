package com.pelmevex.android.workflow;

/**
 * State for a zone that has no usable ad; it is only ever reported as failed.
 */
public class NullAdState extends AdState {

    public static final String TYPE = "null";

    public NullAdState(AdLoadRequestEvent requestEvent) {
        // The type is the text "null", not a null reference.
        super(TYPE, requestEvent);
    }
}
