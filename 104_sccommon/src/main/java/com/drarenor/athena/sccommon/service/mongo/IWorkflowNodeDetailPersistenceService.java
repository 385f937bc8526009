package com.drarenor.athena.sccommon.service.mongo;

import com.drarenor.athena.sccommon.pojo.model.WorkflowNodeDetailModel;

/**
 * Persistence contract for workflow node details, adding nothing to the inherited IBaseService
 * operations.
 */
public interface IWorkflowNodeDetailPersistenceService extends IBaseService<WorkflowNodeDetailModel> {
	
}
