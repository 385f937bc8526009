/*
 * Contract for running one workflow action and returning its outcome as a key/value map.
 */
package com.drarenor.athena.atdm.action.gateway;

import com.drarenor.athena.atdm.datasource.domain.Action;

import java.util.Map;

public interface WorkflowService {
    Map<String, Object> execute(Action action);
}
