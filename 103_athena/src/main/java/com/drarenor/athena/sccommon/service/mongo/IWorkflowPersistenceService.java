/*
 * Adds workflow-instance operations to the base service: paged lookup by status, age-based bulk
 * deletion, and fetch or delete by wid plus rid.
 */
package com.drarenor.athena.sccommon.service.mongo;

import com.drarenor.athena.sccommon.pojo.model.WorkFlowModel;

import org.springframework.data.domain.Page;

public interface IWorkflowPersistenceService extends IBaseService<WorkFlowModel> {
   Page<WorkFlowModel> queryInstance(int status, int pageNo);
    long deleteInstance(WorkFlowModel workFlowModel);
    WorkFlowModel selectOne(String wid, String rid);
    long deleteOne(String wid, String rid);
}
