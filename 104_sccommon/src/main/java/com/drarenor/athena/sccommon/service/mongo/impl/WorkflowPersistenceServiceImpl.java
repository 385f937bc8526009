/*
 * Mongo access for workflow instance records. It combines the inherited AbstractService operations
 * with MongoTemplate queries for a paged listing by status, a batched delete of instances started
 * at or before a cutoff, and lookup or removal by the wid and rid pair.
 */
package com.drarenor.athena.sccommon.service.mongo.impl;

import com.drarenor.athena.sccommon.dao.WorkflowDao;
import com.drarenor.athena.sccommon.pojo.bo.PageBO;
import com.drarenor.athena.sccommon.pojo.model.WorkFlowModel;
import com.drarenor.athena.sccommon.service.mongo.AbstractService;
import com.drarenor.athena.sccommon.service.mongo.IWorkflowPersistenceService;
import com.mongodb.client.result.DeleteResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.repository.support.PageableExecutionUtils;
import org.springframework.stereotype.Service;

@Service
public class WorkflowPersistenceServiceImpl extends AbstractService<WorkflowDao, WorkFlowModel> implements IWorkflowPersistenceService {
	
	
	private static final Logger LOGGER = LoggerFactory.getLogger(WorkflowPersistenceServiceImpl.class);
	
	@Autowired
	private MongoTemplate template;
	
	@Override
	public Page<WorkFlowModel> queryInstance(int status, int pageNo) {
		Criteria criteria = new Criteria();
		criteria.and("status").is(status);
		Query query = new Query(criteria);
		// pageNo is 1-based and the page size is fixed at 100, so pageNo 1 maps to index 0 and
		// pageNo 3 to records 201 to 300 in startTime order. A pageNo below 1 makes PageRequest
		// throw IllegalArgumentException.
		Pageable pageable = PageRequest.of(pageNo - 1, 100);
		query.with(pageable);
		query.with(Sort.by(Sort.Direction.ASC, "startTime"));
		// The count runs on an unpaged query with the same criteria, and only when the total
		// cannot be worked out from the page contents.
		return PageableExecutionUtils.getPage(
				template.find(query, WorkFlowModel.class),
				pageable,
				() -> template.count(new Query(criteria), WorkFlowModel.class));
	}
	
	@Override
	public long deleteInstance(WorkFlowModel workFlowModel, PageBO pageBO) {
		long deleteCounts = 0;
		// Uses the same batching as the large-object cleanup: page 0 on each pass, at most
		// totalPage passes, ending early when a pass deletes nothing.
		for (int i = 1; i <= pageBO.getTotalPage() ; i++) {
			Criteria criteria = new Criteria();
			criteria.and("startTime").lte(workFlowModel.getStartTime());
			Query query = new Query(criteria);
			Pageable pageable = PageRequest.of(0, pageBO.getPageSize());
			query.with(pageable);
			query.with(Sort.by(Sort.Direction.ASC, "startTime"));
			DeleteResult deleteResult = template.remove(query, WorkFlowModel.class);
			deleteCounts += deleteResult.getDeletedCount();
			if(deleteResult.getDeletedCount() == 0)
				break;
		}
		return deleteCounts;
	}
	
	@Override
	public WorkFlowModel selectOne(String wid, String rid) {
		Criteria criteria = new Criteria();
		criteria.and("wid").is(wid);
		criteria.and("rid").is(rid);
		Query query = new Query(criteria);
		// Returns null when no instance has this wid and rid.
		return template.findOne(query, WorkFlowModel.class);
		
	}
	
	@Override
	public long deleteOne(String wid, String rid) {
		WorkFlowModel workflowModel = new WorkFlowModel();
		workflowModel.setWid(wid);
		workflowModel.setRid(rid);
		Criteria criteria = Criteria.where("wid").is(workflowModel.getWid());
		Query query = new Query(criteria.and("rid").is(workflowModel.getRid()));
		// Removes every record that matches both values and returns how many it removed, 0 when
		// none matched.
		DeleteResult deleteResult = template.remove(query, WorkFlowModel.class);
		return deleteResult.getDeletedCount();
	}
}
