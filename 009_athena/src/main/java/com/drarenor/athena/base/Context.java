/*
 * Holds process, local and transient variable maps for one run.
 */
package com.drarenor.athena.base;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class Context {

    private Map<String, Object> processVariables = new HashMap<>();
    private Map<String, Object> localVariables = new HashMap<>();
    private Map<String, Object> transientVariables = new HashMap<>();

    /**
     * Copies the maps into a new map in the order process, local, transient, so a later map wins
     * on a duplicate key; e.g. key x in both local and transient ends up with the transient value.
     * Null maps are skipped.
     */
    public Map<String, Object> variables() {
        Map<String, Object> variables = new HashMap<>();
        if (null != processVariables) {
            variables.putAll(processVariables);
        }
        if (null != localVariables) {
            variables.putAll(localVariables);
        }
        if (null != transientVariables) {
            variables.putAll(transientVariables);
        }
        return variables;
    }
}
