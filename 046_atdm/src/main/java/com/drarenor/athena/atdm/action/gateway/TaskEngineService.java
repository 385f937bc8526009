package com.drarenor.athena.atdm.action.gateway;

import com.drarenor.athena.atdm.datasource.domain.Action;

import java.util.List;
import java.util.Map;

public interface TaskEngineService {
    /**
     * Hands an action to the task engine for execution.
     */
    void execute(Action action);

    /***
     * Start a new project
     * @param tenantId:      tenant ID
     * @param actionBody:    Argument
     * @return
     */
    Map<String, Object> startNewProject(String tenantId, String productCode, Map<String, Object> actionBody, Map<String, Object> executeContext,List<Map<String, Object>> items);
}
