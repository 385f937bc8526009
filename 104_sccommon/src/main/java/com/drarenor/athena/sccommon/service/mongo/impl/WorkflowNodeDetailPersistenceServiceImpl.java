/*
 * Spring service bean for workflow node detail persistence; all its behaviour comes from
 * AbstractService, typed with the detail DAO and the detail model.
 */
package com.drarenor.athena.sccommon.service.mongo.impl;

import com.drarenor.athena.sccommon.dao.WorkflowNodeDetailDao;
import com.drarenor.athena.sccommon.pojo.model.WorkflowNodeDetailModel;
import com.drarenor.athena.sccommon.service.mongo.AbstractService;
import com.drarenor.athena.sccommon.service.mongo.IWorkflowNodeDetailPersistenceService;

import org.springframework.stereotype.Service;

@Service
public class WorkflowNodeDetailPersistenceServiceImpl extends AbstractService<WorkflowNodeDetailDao, WorkflowNodeDetailModel> implements IWorkflowNodeDetailPersistenceService {

}
