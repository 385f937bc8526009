/*
 * Routes a matched action to the first Spring-registered handler whose label appears in the
 * action's labels, then delegates metadata building or execution building to it. Both entry points
 * share handlerOf.
 */
package com.drarenor.athena.kmservice.action.metadata;

import com.drarenor.athena.kmservice.action.execution.model.ActionDefinitionDTO;
import com.drarenor.athena.kmservice.action.execution.model.ActionExecutionDTO;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Picks the action handler whose label the matched action carries.
 */
@Component
public class KmActionClient {

    /**
     * Spring injects every ActionHandler bean; list order decides the winner when several labels
     * fit.
     */
    @Autowired
    private List<ActionHandler<Map<String, Object>>> handlers;

    public ActionDefinitionDTO doHandlerMetadata(List<String> actionLabels, Map<String, Object> actionMatched) throws Exception {
        return handlerOf(actionLabels).processMetadata(actionMatched);
    }

    public ActionExecutionDTO doHandlerExecution(List<String> actionLabels, Map<String, Object> actionMatched) throws Exception {
        return handlerOf(actionLabels).processExecution(actionMatched);
    }

    private ActionHandler<Map<String, Object>> handlerOf(List<String> actionLabels) {
        for (ActionHandler<Map<String, Object>> handler : handlers) {
            // A null label list matches nothing and falls through to the exception.
            if (actionLabels != null && actionLabels.contains(handler.getActionLabel())) {
                return handler;
            }
        }
        // Unknown labels fail with an exception instead of returning null.
        throw new IllegalArgumentException("no action handler for labels " + actionLabels);
    }
}
