/*
 * Spring Data MongoDB repository providing CRUD and paging for WorkflowNodeSummaryModel documents
 * with String ids.
 */
package com.drarenor.athena.sccommon.dao;

import com.drarenor.athena.sccommon.pojo.model.WorkflowNodeSummaryModel;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface WorkflowNodeSummaryDao extends MongoRepository<WorkflowNodeSummaryModel, String> {
}
