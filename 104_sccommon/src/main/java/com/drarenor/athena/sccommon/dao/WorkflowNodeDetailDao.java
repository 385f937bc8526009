/*
 * Spring Data MongoDB repository providing CRUD and paging for WorkflowNodeDetailModel documents
 * with String ids.
 */
package com.drarenor.athena.sccommon.dao;

import com.drarenor.athena.sccommon.pojo.model.WorkflowNodeDetailModel;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface WorkflowNodeDetailDao extends MongoRepository<WorkflowNodeDetailModel, String> {
}
