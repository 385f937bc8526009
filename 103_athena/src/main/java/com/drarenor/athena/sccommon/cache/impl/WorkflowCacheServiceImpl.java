/*
 * Converts a started workflow's model map into a WorkFlowModel through fastjson, matching map keys
 * to field names such as wid, tenantId and templateId, and saves it with the workflow persistence
 * service.
 */
package com.drarenor.athena.sccommon.cache.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.sccommon.cache.IWorkflowCacheService;
import com.drarenor.athena.sccommon.pojo.model.WorkFlowModel;
import com.drarenor.athena.sccommon.service.mongo.IWorkflowPersistenceService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Saves the workflow model of a started template as a WorkFlowModel document.
 */
@Service("workflowCacheService")
public class WorkflowCacheServiceImpl implements IWorkflowCacheService {

    @Autowired
    private IWorkflowPersistenceService workflowPersistenceService;

    @Override
    public void insert(Map<String, Object> workflowModel) {
        workflowPersistenceService.save(new JSONObject(workflowModel).toJavaObject(WorkFlowModel.class));
    }
}
