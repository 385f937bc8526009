/*
 * Spring Data MongoDB repository for WorkFlowModel documents with String ids, inheriting standard
 * CRUD methods.
 */
package com.drarenor.athena.sccommon.dao;

import com.drarenor.athena.sccommon.pojo.model.WorkFlowModel;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface WorkflowDao extends MongoRepository<WorkFlowModel,String> {
}
