/*
 * Answers task, project and activity queries. Most look-ups go through
 * DataMapDataPickService.findBetter or findBetters, and the results are reshaped into the fields
 * callers read: taskId is set to the project code, activityId to the task code, and names are
 * swapped for their multi-language map when one exists. Some reads use the Mongo stores directly,
 * where a tenant document wins over the system one. Solve plans come from Neo4j, and activity page
 * definitions come from DatamapBatchService's batch task details.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import cn.hutool.core.collection.ListUtil;

import com.alibaba.fastjson.JSON;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.datamap.service.impl.DataMapViewService;
import com.drarenor.athena.datamap.service.impl.DatamapBatchService;
import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.dto.BasicQuery;
import com.drarenor.athena.kg.dict.Dictionary;
import com.drarenor.athena.knowledgegraph.domain.task.CardGroupApplication;
import com.drarenor.athena.knowledgegraph.domain.task.CardGroupGroup;
import com.drarenor.athena.knowledgegraph.domain.task.CardGroupTask;
import com.drarenor.athena.knowledgegraph.vo.SemcDictOption;
import com.drarenor.athena.kmservice.dtd.DataMapDataPickService;
import com.drarenor.athena.kmservice.neo4j.Neo4jCrudService;
import com.drarenor.athena.kmservice.utils.MergeUtil;
import com.drarenor.athena.knowledgegraph.service.inner.DataPickService;
import com.drarenor.athena.knowledgegraph.service.model.BatchRequest;
import com.drarenor.athena.knowledgegraph.utils.AthenaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Task and activity definitions, read from the datamap definitions; served at /restful/service/knowledgegraph/task/...
 */
@Service
public class TaskService implements DWService {

    @Autowired
    DataMapDataPickService dataMapDataPickService;

    @Autowired
    @Lazy
    DatamapBatchService datamapBatchService;

    @Autowired
    Neo4jCrudService neo4jCrudService;

    @Autowired
    DataPickService dataPickService;

    /**
     * System store; findBetterActivity and getCodeOptions fall back to or read from it.
     */
    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    /**
     * Tenant store; findBetterActivity and getTenantGroupConfigCode check it first, before or
     * instead of the system store.
     */
    @Autowired
    @Qualifier("knowledgegraphTenant")
    MongoTemplate mongoTemplateUser;

    /**
     * 排序项中各字段(path;schema)的位置
     */
    public static Map<String, Integer> createSortIndexMap(Map<String, Object> sortItem) {
        // Example: group [{path:"a",schema:"x"},{path:"b",schema:"y"}] gives {"a;x":0,"b;y":1}. A
        // missing group gives an empty map, and a null path or schema appears as "null" in the
        // key.
        Map<String, Integer> sortIndexMap = new HashMap<>();
        List<Map<String, Object>> group = (List<Map<String, Object>>) sortItem.get("group");
        if (group != null) {
            for (int i = 0; i < group.size(); i++) {
                // A repeated path;schema pair keeps the later, higher index.
                sortIndexMap.put(group.get(i).get("path") + ";" + group.get(i).get("schema"), i);
            }
        }
        return sortIndexMap;
    }

    /**
     * 租户自己的活动定义优先，否则取系统的
     */
    public com.drarenor.athena.kg.activity.Activity findBetterActivity(String tenantId, String code, String version) {
        // Both stores hold activities in the "activity" collection; only the tenant store is
        // filtered by tenantId.
        Query tenantQuery = Query.query(Criteria.where("code").is(code).and("version").is(version).and("tenantId").is(tenantId));
        com.drarenor.athena.kg.activity.Activity activity = mongoTemplateUser.findOne(tenantQuery, com.drarenor.athena.kg.activity.Activity.class, "activity");
        if (activity != null) {
            return activity;
        }
        // The system fallback has no tenant criterion and returns null when nothing matches code
        // and version.
        Query query = Query.query(Criteria.where("code").is(code).and("version").is(version));
        return mongoTemplate.findOne(query, com.drarenor.athena.kg.activity.Activity.class, "activity");
    }

    /**
     * 项目(taskId)的定义，合并其页面定义(数据源、页面)
     */
    public Object getDefinitionWithMultiLanguage(String taskId) throws DWBusinessException {
        Project project = dataMapDataPickService.findBetter(taskId, Project.class);
        if (project == null) {
            return null;
        }
        // taskId is copied from the project code because callers read the project by taskId.
        project.setTaskId(project.getCode());
        return projectView(project);
    }

    private Map<String, Object> projectView(Project project) throws DWBusinessException {
        // The name is set before serialising, so the map's taskName holds either the
        // multi-language map or the plain name.
        project.setTaskName(multiLanguageName(project));
        Map<String, Object> view = JSON.parseObject(JSON.toJSONString(project));
        if (project.getPageCode() != null) {
            // Only projects with a page code get the page view found for that code merged into
            // their map; MergeUtil is given the keys id, name and code.
            MergeUtil.mergeObjectToMap(view, dataMapDataPickService.findBetter(project.getPageCode(), PageView.class), ListUtil.of("id", "name", "code"));
        }
        return view;
    }

    /**
     * 符合查询条件(字段 -> 值或值列表，name 按多语言模糊匹配)的项目，taskId 即项目代码
     */
    public List<Project> postProjectListBasic(Map<String, Object> params) throws DWBusinessException {
        // The query map is passed to BasicQuery.of with a null second argument.
        List<Project> projects = dataMapDataPickService.findBetters(BasicQuery.of(params, null), Project.class);
        projects.forEach(project -> project.setTaskId(project.getCode()));
        return projects;
    }

    /**
     * 符合查询条件的项目，各合并其页面定义(数据源、页面)
     */
    public List<Map<String, Object>> postProjectList(Map<String, Object> params) throws DWBusinessException {
        List<Map<String, Object>> views = new ArrayList<>();
        // The projects arrive with taskId already set and are then expanded one by one through
        // projectView.
        for (Project project : postProjectListBasic(params)) {
            views.add(projectView(project));
        }
        return views;
    }

    /**
     * 符合查询条件的任务，任务代码即活动代码(activityId)
     */
    public List<Map<String, Object>> postTaskList(Map<String, Object> params) throws DWBusinessException {
        List<Map<String, Object>> activities = new ArrayList<>();
        for (Task task : dataMapDataPickService.findBetters(BasicQuery.of(params, null), Task.class)) {
            task.setActivityId(task.getCode());
            // activityName is the plain task name, not the multi-language map.
            Map<String, Object> activity = DataMapViewService.taskToMap(task);
            activity.put("activityName", task.getName());
            activities.add(activity);
        }
        return activities;
    }

    public Object getTaskInfoFromDataMap(String taskCode) {
        try {
            // A lookup failure also returns null, so callers cannot tell a failure from a missing
            // task.
            return dataMapDataPickService.findBetter(taskCode, Task.class);
        } catch (DWBusinessException e) {
            return null;
        }
    }

    /**
     * 项目(taskId)下的任务，任务代码即活动代码(activityId)
     */
    public Object getActivitiesWithMultiLanguage(String taskId) throws DWBusinessException {
        // The project is read only to check that it exists and to take its name; its tasks are
        // then queried by projectCode equal to taskId.
        Project project = dataMapDataPickService.findBetter(taskId, Project.class);
        if (project == null) {
            return null;
        }
        Map<String, Object> query = new HashMap<>();
        query.put("projectCode", taskId);
        Map<String, Object> result = new HashMap<>();
        result.put("taskId", taskId);
        result.put("taskName", multiLanguageName(project));
        result.put("activities", postTaskList(query));
        return result;
    }

    /**
     * 该模式(pattern，如 DATA_ENTRY)下的任务(活动)的代码与名称
     */
    public List<Map<String, Object>> getActivitiesByPattern(String pattern) throws DWBusinessException {
        Map<String, Object> query = new HashMap<>();
        query.put("pattern", pattern);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Task task : dataMapDataPickService.findBetters(BasicQuery.of(query, null), Task.class)) {
            Map<String, Object> item = new HashMap<>();
            item.put("code", task.getCode());
            item.put("name", task.getName());
            items.add(item);
        }
        return items;
    }

    /**
     * 任务(activityId)在页面(pageCode，如 task-detail、basic-data)上的定义：任务、其页面定义的数据源，及该页面
     */
    public Object getActivityDefinition(String activityId, String pageCode) throws DWBusinessException {
        BatchRequest request = new BatchRequest();
        request.setCodes(Collections.singletonList(activityId));
        request.setPageCode(pageCode);
        // The batch call for one code returns a map keyed by code, so the view is null when the
        // activity is unknown.
        Map<String, Object> view = datamapBatchService.doPostTaskDetails(request).get(activityId);
        if (view != null) {
            // putIfAbsent fills a missing or null activityName from name and sets a missing or
            // null sequence to 0, without overwriting existing values.
            view.putIfAbsent("activityName", view.get("name"));
            view.putIfAbsent("sequence", 0);
        }
        return view;
    }

    public Object getActivityDefinition(String taskId, String activityId, String pageCode) throws DWBusinessException {
        // taskId is not used; the result depends only on activityId and pageCode.
        return getActivityDefinition(activityId, pageCode);
    }

    /**
     * 处理该数据(DataEntity 名称)的解决方案
     */
    public Object getSolvePlanByData(String dataName) throws DWBusinessException {
        Map<String, Object> params = new HashMap<>();
        params.put("dataName", dataName);
        // The tenant version is bound as a query parameter, so only solve plans of that version
        // are matched.
        params.put("version", dataMapDataPickService.tenantVersion());
        // The result is the SolvePlan nodes linked by a TroubleShoot relationship to a DataEntity
        // with the given name.
        return neo4jCrudService.query("MATCH (sp:SolvePlan)-[:TroubleShoot]->(de:DataEntity) WHERE de.name = $dataName AND sp.version = $version RETURN sp", params);
    }

    /**
     * 该类型(type，如 task、activity)的各代码(codes)所属的应用
     */
    public List<ApplicationRelation> postApplicationRelation(String type, List<String> codes) throws DWBusinessException {
        return dataPickService.applicationRelations(type, codes);
    }

    /**
     * 任务(taskId)所属的应用
     */
    public List<String> getAppSubscription(String taskId) throws DWBusinessException {
        // Each app code appears once, in the order of the first relation that carries it.
        return dataPickService.applicationRelations("task", Collections.singletonList(taskId)).stream()
                .map(ApplicationRelation::getAppCode).distinct().collect(Collectors.toList());
    }

    /**
     * 分组(groupCode)的选项：按项目类型为项目，按任务类型为任务，其余取该键的字典
     */
    public List<SemcDictOption> getCodeOptions(String groupCode) throws DWBusinessException {
        List<SemcDictOption> options = new ArrayList<>();
        // The two project and task group codes list every project or task, using an empty query
        // and keeping the multi-language data.
        if ("groupByProjectType".equals(groupCode) || "groupByTaskType".equals(groupCode)) {
            Class<? extends TenantObject> type = "groupByProjectType".equals(groupCode) ? Project.class : Task.class;
            for (TenantObject object : dataMapDataPickService.findBetters(BasicQuery.of(new HashMap<>(), null), type)) {
                options.add(option(object.getCode(), object.getName(), object.getLang()));
            }
            return options;
        }
        // Any other code reads the Dictionary entries with that key, without multi-language data;
        // an unknown key yields an empty list.
        for (Dictionary dictionary : mongoTemplate.find(Query.query(Criteria.where("key").is(groupCode)), Dictionary.class)) {
            options.add(option(dictionary.getCode(), dictionary.getValue(), null));
        }
        return options;
    }

    /**
     * 租户卡片分组配置(cardGroup)中启用的分组；租户未配置时为 null
     */
    public List<SemcDictOption> getTenantGroupConfigCode() {
        // The tenant document of the "cardGroup" collection is read as a raw map; null is
        // returned, not an empty list, when the tenant has none.
        Map<String, Object> cardGroup = mongoTemplateUser.findOne(Query.query(Criteria.where("tenantId").is(AthenaUtils.getTenantIdSilent())), Map.class, "cardGroup");
        if (cardGroup == null) {
            return null;
        }
        Map<String, SemcDictOption> options = new LinkedHashMap<>();
        // The applications are copied into typed objects through JSON; a null list at any level is
        // treated as empty.
        List<CardGroupApplication> applications = JSON.parseArray(JSON.toJSONString(cardGroup.get("applications")), CardGroupApplication.class);
        for (CardGroupApplication application : applications == null ? Collections.<CardGroupApplication>emptyList() : applications) {
            for (CardGroupTask task : application.getTasks() == null ? Collections.<CardGroupTask>emptyList() : application.getTasks()) {
                for (CardGroupGroup group : task.getGroups() == null ? Collections.<CardGroupGroup>emptyList() : task.getGroups()) {
                    // A group with enabled null counts as enabled; only an explicit false is
                    // skipped.
                    if (!Boolean.FALSE.equals(group.getEnabled())) {
                        // A group code seen again keeps its first option, and the options follow
                        // their order of first appearance; for example, two tasks that both enable
                        // the same group code yield one option named from the first.
                        options.putIfAbsent(group.getCode(), option(group.getCode(), group.getName(), null));
                    }
                }
            }
        }
        return new ArrayList<>(options.values());
    }

    private static SemcDictOption option(String code, String name, Map<String, Map<String, String>> lang) {
        SemcDictOption option = new SemcDictOption();
        option.setCode(code);
        option.setName(name);
        option.setLang(lang);
        return option;
    }

    private static Object multiLanguageName(TenantObject object) {
        // Example: a lang map holding a non-empty "name" entry returns that inner map. A missing
        // lang, a missing entry or an empty entry returns the plain name.
        Map<String, String> names = object.getLang() == null ? null : object.getLang().get("name");
        return names == null || names.isEmpty() ? object.getName() : names;
    }
}
