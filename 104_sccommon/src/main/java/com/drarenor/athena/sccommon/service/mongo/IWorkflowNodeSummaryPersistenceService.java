package com.drarenor.athena.sccommon.service.mongo;

import com.drarenor.athena.sccommon.pojo.model.WorkflowNodeSummaryModel;

/**
 * Persistence contract for workflow node summaries, adding nothing to the inherited IBaseService
 * operations.
 */
public interface IWorkflowNodeSummaryPersistenceService extends IBaseService<WorkflowNodeSummaryModel> {
	
}
