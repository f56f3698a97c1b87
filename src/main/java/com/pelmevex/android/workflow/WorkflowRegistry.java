package com.pelmevex.android.workflow;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The workflow that readies each ad type: "pelmevex" HTML or payload ads, and "vast" video ads.
 * An unknown type has none.
 */
public class WorkflowRegistry {

    private static final WorkflowRegistry instance = new WorkflowRegistry();
    /**
     * Filled only in the constructor. retrieve gives null for any other type. A null type throws
     * NullPointerException, as ConcurrentHashMap takes no null keys.
     */
    private final ConcurrentHashMap<String, Workflow> workflows = new ConcurrentHashMap<String, Workflow>();

    public static WorkflowRegistry getInstance() {
        return instance;
    }

    private WorkflowRegistry() {
        workflows.put("pelmevex", new Workflow());
        workflows.put(VastWorkflow.TYPE, new VastWorkflow());
    }

    public Workflow retrieve(String adType) {
        return workflows.get(adType);
    }
}
