package com.drarenor.athena.sccommon.cache;

import java.util.Map;

/**
 * Records a started workflow instance.
 */
public interface IWorkflowCacheService {

    /**
     * The map's keys are the field names of WorkFlowModel.
     */
    void insert(Map<String, Object> workflowModel);
}
