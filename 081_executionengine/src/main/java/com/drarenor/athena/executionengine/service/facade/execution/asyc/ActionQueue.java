/*
 * Keeps a multimap from each source key to the action ids added under it; a repeated pair is
 * stored once, and getNode returns the set for a key, empty when none.
 */
package com.drarenor.athena.executionengine.service.facade.execution.asyc;

import com.google.common.collect.HashMultimap;

import java.util.Set;

public class ActionQueue {

    private HashMultimap<String, String> QUEUE = HashMultimap.create();

    public void addNode(String actionId, Set<String> sourceSet) {
        sourceSet.forEach(key -> QUEUE.put(key, actionId));
    }

    public Set<String> getNode(String actionId) {
        return QUEUE.get(actionId);
    }

    public void removeNode(String source, String actionId) {
        QUEUE.remove(source, actionId);
    }


}
