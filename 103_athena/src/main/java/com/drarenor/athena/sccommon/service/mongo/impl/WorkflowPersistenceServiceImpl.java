/*
 * Stores workflow instances in MongoDB. Generic CRUD comes from the inherited WorkflowDao
 * repository, while the four custom queries here go through MongoTemplate. queryInstance pages
 * through the instances that have a given status, and deleteInstance purges by start time.
 * selectOne and deleteOne address one instance by its wid and rid pair.
 */
package com.drarenor.athena.sccommon.service.mongo.impl;

import com.drarenor.athena.sccommon.dao.WorkflowDao;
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

/**
 * Workflow存储的具体服务
 */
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
        // pageNo is 1-based and the page size is fixed at 100. For example, pageNo 3 becomes index
        // 2, which skips 200 documents and returns at most 100. A pageNo of 0 or below gives a
        // negative index, which PageRequest rejects.
        Pageable pageable = PageRequest.of(pageNo-1, 100);
        query.with(pageable);
        // Oldest start time comes first, so each later page moves forward in time.
        query.with(new Sort(Sort.Direction.ASC, "startTime"));
        // getPage may skip the count supplier when the fetched page already shows the total, such
        // as a first page that holds fewer than 100 rows.
        return PageableExecutionUtils.getPage(
                template.find(query , WorkFlowModel.class),
                pageable,
                ()-> {
                    // The count uses a fresh query on the same criteria, without skip and
                    // limit, so it returns the full match count.
                    return template.count(new Query(criteria),WorkFlowModel.class);
                });
    }

    @Override
    public long deleteInstance(WorkFlowModel workFlowModel) {
        Criteria criteria = new Criteria();
        // Removes every instance started at or before the given model's startTime; only that field
        // of the argument is read.
        criteria.and("startTime").lte(workFlowModel.getStartTime());
        DeleteResult deleteResult = this.template.remove(new Query(criteria), WorkFlowModel.class);
        return deleteResult.getDeletedCount();
    }

    @Override
    public WorkFlowModel selectOne(String wid, String rid) {
        Criteria criteria = new Criteria();
        criteria.and("wid").is(wid);
        criteria.and("rid").is(rid);
        Query query = new Query(criteria);
        return template.findOne(query,WorkFlowModel.class);
    }

    @Override
    public long deleteOne(String wid, String rid) {
        WorkFlowModel workflowModel = new WorkFlowModel();
        workflowModel.setWid(wid);
        workflowModel.setRid(rid);

        Criteria criteria = Criteria.where("wid").is(workflowModel.getWid());
        // Removes all documents that match both ids, so the returned count can be more than one.
        Query query = new Query(criteria.and("rid").is(workflowModel.getRid()));
        DeleteResult deleteResult = this.template.remove(query, WorkFlowModel.class);
        return deleteResult.getDeletedCount();
    }
}
