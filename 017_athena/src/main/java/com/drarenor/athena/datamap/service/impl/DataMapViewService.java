/*
 * Builds word-related task views from system-tenant definitions stored in the dataMapSystem Mongo
 * database. postTasksForWord searches project and task definitions and joins each one to its page
 * view through pageViews. For the requested page it reports data source names and each data
 * state's words, split by scoreWords. postTasksForWord2 pages through tasks sorted by code and
 * collects the action ids of each task's page data sources. It attaches each action's response
 * field tree, which ActionMetadataManager supplies and the recursive metadataField converts.
 * taskToMap stands apart from both endpoints.
 */
package com.drarenor.athena.datamap.service.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.povo.WordTaskReq;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;
import com.drarenor.athena.kg.action.EspActionMetadataDTO;
import com.drarenor.athena.kmservice.action.metadata.ActionMetadataManager;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 词条相关的任务视图(设计器发布的系统定义)；其余 VIEW 微服务未实现
 */
@DWRestfulService
@MyExceptionHandler
@Service
public class DataMapViewService implements DWService {

    /**
     * Tenant id that marks system definitions; every Mongo query and metadata lookup in this class
     * filters on it.
     */
    private static final String SYSTEM = "SYSTEM";

    @Autowired
    @Qualifier("dataMapSystem")
    private MongoTemplate mongoTemplate;

    @Autowired
    private ActionMetadataManager actionMetadataManager;

    /** the task's own fields as a mutable map, for the view data merged in later */
    public static Map<String, Object> taskToMap(Task task) {
        // Serializes with fastjson and parses the result back, so the map is a new JSONObject,
        // detached from the task, keyed as fastjson names the task's properties.
        return JSON.parseObject(JSON.toJSONString(task));
    }

    /**
     * 有该页面(pageCode)的项目与任务：数据源名称、模式、分类、维度及各数据状态的词条分数(新构建含 fields，旧构建含 feature)；
     * 可按维度分类(categories)与任务代码或名称(task)筛选
     */
    @DWRequestMapping(path = "/view/tasksForWord", method = DWRequestMethod.POST)
    public Object postTasksForWord(WordTaskReq wordTaskReq) throws DWBusinessException {
        String pageCode = wordTaskReq.getPageCode();
        // Blank covers null, empty and whitespace-only page codes.
        if (StringUtils.isBlank(pageCode)) {
            throw new DWBusinessException("pageCode is required");
        }
        // Base filter: system definitions that have a pageCode; ne(null) in Mongo also drops
        // documents without the field.
        Criteria criteria = Criteria.where("tenantId").is(SYSTEM).and("pageCode").ne(null);
        if (CollectionUtils.isNotEmpty(wordTaskReq.getCategories())) {
            // Keeps definitions whose dimension.categories holds any requested category, for
            // example a request for [A] matches categories [A, B].
            criteria.and("dimension.categories").in(wordTaskReq.getCategories());
        }
        if (CollectionUtils.isNotEmpty(wordTaskReq.getTask())) {
            // A task entry matches either code or name, for example ["T1"] matches code T1 or a
            // definition named T1; this or is joined to the other conditions by and.
            criteria.orOperator(Criteria.where("code").in(wordTaskReq.getTask()), Criteria.where("name").in(wordTaskReq.getTask()));
        }
        List<Map<String, Object>> result = new ArrayList<>();
        // The same criteria run against both collections, so project items come before task items
        // in the result.
        for (String col : Arrays.asList("project", "task")) {
            List<Document> definitions = mongoTemplate.find(Query.query(criteria), Document.class, col);
            Map<String, Document> pageViews = pageViews(definitions);
            for (Document definition : definitions) {
                // The definition's own pageCode picks its page view; the requested pageCode then
                // selects a page inside that view, and definitions whose view lacks that page are
                // skipped.
                Document pageView = pageViews.get(definition.getString("pageCode"));
                Map<String, Object> pages = pageView == null ? null : pageView.get("pages", Map.class);
                Map<String, Object> page = pages == null ? null : (Map<String, Object>) pages.get(pageCode);
                if (page == null) {
                    continue;
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("activityId", definition.getString("code"));
                Map<String, Object> dataSources = pageView.get("dataSources", Map.class);
                // Only the data source names are returned, in the key order of the stored map.
                item.put("dataSourceNames", dataSources == null ? Collections.emptyList() : new ArrayList<>(dataSources.keySet()));
                item.put("pattern", definition.getString("pattern"));
                item.put("category", definition.getString("category"));
                item.put("dimension", definition.get("dimension"));
                List<Map<String, Object>> dataStates = new ArrayList<>();
                // A page without dataStates yields an empty list; each state keeps only its code
                // and its split words.
                for (Map<String, Object> dataState : (List<Map<String, Object>>) page.getOrDefault("dataStates", Collections.emptyList())) {
                    Map<String, Object> state = new LinkedHashMap<>();
                    state.put("code", dataState.get("code"));
                    state.put("showMetadatas", scoreWords(dataState.get("showMetadatas")));
                    dataStates.add(state);
                }
                item.put("dataStates", dataStates);
                result.add(item);
            }
        }
        return result;
    }

    /**
     * 任务分页(pageNum 从 0 起)：各任务页面数据源的 action、其应用、分类、维度，及这些 action 的返回字段元数据(actionMetas)
     */
    @DWRequestMapping(path = "/view/tasksForWord2", method = DWRequestMethod.POST)
    public Object postTasksForWord2(WordTaskReq wordTaskReq) throws DWBusinessException {
        // The defaults are page 0 and 50 per page; pageNum starts at zero, so pageNum 2 with
        // pageSize 50 skips 100 tasks.
        int pageNum = wordTaskReq.getPageNum() == null ? 0 : wordTaskReq.getPageNum();
        int pageSize = wordTaskReq.getPageSize() == null ? 50 : wordTaskReq.getPageSize();
        // Checked before the offset is computed, so a negative skip never reaches Mongo and a
        // limit of 0, which Mongo treats as no limit, is refused.
        if (pageNum < 0 || pageSize < 1) {
            throw new DWBusinessException("pageNum must be 0 or more and pageSize 1 or more");
        }
        Query query = Query.query(Criteria.where("tenantId").is(SYSTEM));
        // Counted before the next line adds sort, skip and limit to this same Query object, so
        // total covers every system task, not just this page.
        long total = mongoTemplate.count(query, "task");
        // Sorting by code keeps the page order stable; the cast to long comes before the
        // multiplication, so pageNum times pageSize cannot overflow int.
        List<Document> tasks = mongoTemplate.find(query.with(Sort.by("code")).skip((long) pageNum * pageSize).limit(pageSize), Document.class, "task");
        Map<String, Document> pageViews = pageViews(tasks);
        List<Map<String, Object>> data = new ArrayList<>();
        // Shared across all tasks on the page, so metadata for an action used by several tasks is
        // normally fetched once per request.
        Map<String, Object> actionMetas = new HashMap<>();
        for (Document task : tasks) {
            Document pageView = pageViews.get(task.getString("pageCode"));
            Map<String, Object> dataSources = pageView == null ? null : pageView.get("dataSources", Map.class);
            // Action ids come from data sources that are maps with a non-null actionId; they are
            // turned into strings and deduplicated in first-seen order.
            List<String> actionIds = dataSources == null ? new ArrayList<>() : dataSources.values().stream()
                    .filter(ds -> ds instanceof Map && ((Map<?, ?>) ds).get("actionId") != null)
                    .map(ds -> String.valueOf(((Map<?, ?>) ds).get("actionId"))).distinct().collect(Collectors.toList());
            Map<String, Object> tags = new HashMap<>();
            for (String actionId : actionIds) {
                // Every action id gets an empty tag list.
                tags.put(actionId, new ArrayList<>());
                if (!actionMetas.containsKey(actionId)) {
                    EspActionMetadataDTO metadata = actionMetadataManager.getActionMetadata(actionId, SYSTEM, null);
                    // Actions without response data are left out of actionMetas, and because the
                    // check above is containsKey, they are fetched again for each task that uses
                    // them.
                    if (metadata != null && metadata.getResponse() != null && metadata.getResponse().getData() != null) {
                        actionMetas.put(actionId, metadataField(metadata.getResponse().getData()));
                    }
                }
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("activityId", task.getString("code"));
            item.put("application", task.getString("application"));
            item.put("category", task.getString("category"));
            item.put("dimension", task.get("dimension"));
            item.put("pageCode", task.getString("pageCode"));
            item.put("pattern", task.getString("pattern"));
            item.put("actionIds", actionIds);
            item.put("tags", tags);
            data.add(item);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("total", total);
        result.put("pageNum", pageNum);
        result.put("pageSize", pageSize);
        result.put("data", data);
        result.put("actionMetas", actionMetas);
        return result;
    }

    private Map<String, Document> pageViews(List<Document> definitions) {
        // Null and empty page codes are dropped; when none remain, Mongo is not queried.
        List<String> codes = definitions.stream().map(d -> d.getString("pageCode")).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
        if (codes.isEmpty()) {
            return Collections.emptyMap();
        }
        // Keyed by page view code; if two views share a code, the first one returned is kept.
        return mongoTemplate.find(Query.query(Criteria.where("code").in(codes).and("tenantId").is(SYSTEM)), Document.class, "pageView")
                .stream().collect(Collectors.toMap(p -> p.getString("code"), p -> p, (a, b) -> a));
    }

    /** 页面的词条分数：带 feature 的为旧构建，其余为新构建 */
    private static Map<String, Object> scoreWords(Object showMetadatas) {
        // A word that is a map with a feature key goes to oldScoreWords, and anything else,
        // including entries that are not maps, goes to newScoreWords; input that is not a list
        // gives two empty lists.
        List<Object> newScoreWords = new ArrayList<>();
        List<Object> oldScoreWords = new ArrayList<>();
        if (showMetadatas instanceof List) {
            for (Object word : (List<?>) showMetadatas) {
                (word instanceof Map && ((Map<?, ?>) word).containsKey("feature") ? oldScoreWords : newScoreWords).add(word);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("newScoreWords", newScoreWords);
        result.put("oldScoreWords", oldScoreWords);
        return result;
    }

    /**
     * Recurses into child fields; for example, a field with two sub-fields becomes a map of
     * dataName, dataType and field holding two maps, while a leaf has no field key at all.
     */
    private static Map<String, Object> metadataField(ApiDataFieldMetadataDTO data) {
        Map<String, Object> field = new LinkedHashMap<>();
        field.put("dataName", data.getData_name());
        field.put("dataType", data.getData_type());
        if (data.getField() != null) {
            field.put("field", data.getField().stream().map(DataMapViewService::metadataField).collect(Collectors.toList()));
        }
        return field;
    }
}
