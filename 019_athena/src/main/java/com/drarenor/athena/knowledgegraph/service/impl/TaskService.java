package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.domain.core.Activity;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.dto.BasicQuery;
import com.drarenor.athena.kmservice.dtd.DataMapDataPickService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Task and activity definitions, read from the datamap definitions.
 */
@Service
public class TaskService {

    @Autowired
    DataMapDataPickService dataMapDataPickService;

    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplateUser;

    /**
     * 排序项中各字段(path;schema)的位置
     */
    public static Map<String, Integer> createSortIndexMap(Map<String, Object> sortItem) {
        Map<String, Integer> sortIndexMap = new HashMap<>();
        List<Map<String, Object>> group = (List<Map<String, Object>>) sortItem.get("group");
        if (group != null) {
            for (int i = 0; i < group.size(); i++) {
                sortIndexMap.put(group.get(i).get("path") + ";" + group.get(i).get("schema"), i);
            }
        }
        return sortIndexMap;
    }

    /**
     * 租户自己的活动定义优先，否则取系统的
     */
    public com.drarenor.athena.kg.activity.Activity findBetterActivity(String tenantId, String code, String version) {
        Query tenantQuery = Query.query(Criteria.where("code").is(code).and("version").is(version).and("tenantId").is(tenantId));
        com.drarenor.athena.kg.activity.Activity activity = mongoTemplateUser.findOne(tenantQuery, com.drarenor.athena.kg.activity.Activity.class, "activity");
        if (activity != null) {
            return activity;
        }
        Query query = Query.query(Criteria.where("code").is(code).and("version").is(version));
        return mongoTemplate.findOne(query, com.drarenor.athena.kg.activity.Activity.class, "activity");
    }

    public Object getDefinitionWithMultiLanguage(String taskCode) throws DWBusinessException {
        return dataMapDataPickService.findBetter(taskCode, Task.class);
    }

    public Object getTaskInfoFromDataMap(String taskCode) {
        try {
            return dataMapDataPickService.findBetter(taskCode, Task.class);
        } catch (DWBusinessException e) {
            return null;
        }
    }

    public Object getActivitiesWithMultiLanguage(String taskCode) throws DWBusinessException {
        Map<String, Object> query = new HashMap<>();
        query.put("taskCode", taskCode);
        return dataMapDataPickService.findBetters(BasicQuery.of(query, null), Activity.class);
    }

    /**
     * 任务(task-detail)或基础资料(basic-data)的页面定义
     */
    public Object getActivityDefinition(String code, String type) throws DWBusinessException {
        Task task = dataMapDataPickService.findBetter(code, Task.class);
        Map<String, Object> result = new HashMap<>();
        result.put("code", code);
        result.put("type", type);
        result.put("definition", task);
        if (task != null && task.getPageCode() != null) {
            result.put("pageView", dataMapDataPickService.findBetter(task.getPageCode(), PageView.class));
        }
        return result;
    }

    public Object getActivityDefinition(String taskCode, String activityCode, String pageCode) throws DWBusinessException {
        Activity activity = dataMapDataPickService.findBetter(activityCode, Activity.class);
        Map<String, Object> result = new HashMap<>();
        result.put("taskCode", taskCode);
        result.put("code", activityCode);
        result.put("name", activity == null ? null : activity.getName());
        result.put("definition", activity);
        return result;
    }
}
