package com.drarenor.athena.kmservice.support;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Merge policies per entity class name; a class without a registered policy merges with the default.
 */
public class MergePolicyBuilder {

    private static final Map<String, MergePolicy> POLICIES = new ConcurrentHashMap<>();

    /**
     * Never returns null; an unregistered class gets a new default policy on each call.
     */
    public static MergePolicy getPolicy(String className) {
        MergePolicy policy = POLICIES.get(className);
        return policy != null ? policy : new MergePolicy();
    }
}
