/*
 * Contract returning the approval history of one workflow instance.
 */
package com.drarenor.athena.atmc.common.service.workflow;

import com.drarenor.athena.atmc.common.domain.WorkflowInstance;

/**
 * WorkflowTransformService
 */
public interface WorkflowTransformService {
    Object getWorkflowHistory(WorkflowInstance workflowInstance);
}
