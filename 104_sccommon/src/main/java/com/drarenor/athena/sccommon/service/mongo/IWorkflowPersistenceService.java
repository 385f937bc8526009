package com.drarenor.athena.sccommon.service.mongo;

import com.drarenor.athena.sccommon.pojo.bo.PageBO;
import com.drarenor.athena.sccommon.pojo.model.WorkFlowModel;

import org.springframework.data.domain.Page;

/**
 * Persistence contract for workflow instances: inherited base operations, a paged query by status,
 * bulk deletion, and lookup or deletion by wid and rid.
 */
public interface IWorkflowPersistenceService extends IBaseService<WorkFlowModel> {
	
	Page<WorkFlowModel> queryInstance(int status, int pageNo);
	
	long deleteInstance(WorkFlowModel workFlowModel, PageBO pageBO);
	
	WorkFlowModel selectOne(String wid, String rid);
	
	long deleteOne(String wid, String rid);
}
