/*
 * Spring service bean for workflow node summary persistence; all its behaviour comes from
 * AbstractService, typed with the summary DAO and the summary model.
 */
package com.drarenor.athena.sccommon.service.mongo.impl;

import com.drarenor.athena.sccommon.dao.WorkflowNodeSummaryDao;
import com.drarenor.athena.sccommon.pojo.model.WorkflowNodeSummaryModel;
import com.drarenor.athena.sccommon.service.mongo.AbstractService;
import com.drarenor.athena.sccommon.service.mongo.IWorkflowNodeSummaryPersistenceService;

import org.springframework.stereotype.Service;

@Service
public class WorkflowNodeSummaryPersistenceServiceImpl extends AbstractService<WorkflowNodeSummaryDao, WorkflowNodeSummaryModel> implements IWorkflowNodeSummaryPersistenceService {

}
