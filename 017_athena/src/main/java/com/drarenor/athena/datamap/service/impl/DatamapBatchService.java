/*
 * Serves batch lookups over the data map. Typed queries for projects and tasks go through the data
 * pick service with the request's eoc info. Code/name lookups and the generic select, insert and
 * save operations go straight to MongoDB through the template. The heaviest path builds task
 * detail maps: it loads tasks by code, then the flow graphs and page views they reference, picks a
 * milestone activity for each task, and merges page, activity and duration data into each task's
 * map. Large code lists are split into batches of ten that run on a private thread pool, and their
 * results are joined into one map.
 */
package com.drarenor.athena.datamap.service.impl;

import cn.hutool.core.collection.ListUtil;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWServiceContext;
import com.drarenor.athena.knowledgegraph.service.model.BatchRequest;
import com.drarenor.athena.datamap.povo.CommonReq;
import com.drarenor.athena.datamap.povo.CommonResp;
import com.drarenor.athena.datamap.povo.MongoCrudReq;
import com.drarenor.athena.datamap.service.IBatchService;
import com.drarenor.athena.datamap.supports.EocInfoLocal;
import com.drarenor.athena.domain.core.Activity;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.flow.FlowGraph;
import com.drarenor.athena.domain.core.flow.FlowNode;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.domain.definition.times.ExpectedDuration;
import com.drarenor.athena.dto.BasicQuery;
import com.drarenor.athena.dto.SortField;
import com.drarenor.athena.kmservice.aspect.MyExceptionHandler;
import com.drarenor.athena.kmservice.locale.Lang;
import com.drarenor.athena.kmservice.service.DataPickService;
import com.drarenor.athena.kmservice.support.DapContext;
import com.drarenor.athena.kmservice.utils.MergeUtil;
import com.drarenor.athena.kmservice.utils.ServiceUtils;

import io.seata.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;

/**
 * A singleton Spring bean, so the pool field is created once and all concurrent callers of
 * postTaskDetails share the same threads.
 */
@Lang
@MyExceptionHandler
@Service
public class DatamapBatchService implements IBatchService {

    /**
     * Every typed lookup in this class (projects, tasks, flows, activities, page views) goes
     * through this pick service, which takes a BasicQuery.
     */
    @Autowired
    @Qualifier("dataMapPickService")
    private DataPickService dataPickService;

    /**
     * Used only by postQueryCodeAndName and postMongo, which name collections directly and bypass
     * the pick service, so no eoc info is applied.
     */
    @Autowired
    @Qualifier("dataMapSystem")
    private MongoTemplate mongoTemplate;
    /**
     * Starts with twice the processor count as core threads. Extra threads, up to 200, are created
     * only once the ten-slot queue is full. When both are exhausted, CallerRunsPolicy runs the
     * batch on the submitting thread instead of rejecting it. Idle non-core threads end after 60
     * seconds.
     */
    private final ThreadPoolExecutor batchPool = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors()*2, 200,
            60L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<>(10),
            new ThreadPoolExecutor.CallerRunsPolicy());


    @Override
    public List<Project> postProjectBasic(BatchRequest q) throws DWBusinessException {
        // A null or empty code list returns null, not an empty list, so callers must check for
        // null.
        if (null != q.getCodes() && !q.getCodes().isEmpty()) {
            BasicQuery basicQuery = new BasicQuery();
            Map<String, Object> map = new HashMap<>();
            map.put("code", q.getCodes());
            basicQuery.setQuery(map);
            basicQuery.setEocInfo(q.getEocInfo());
            List<Project> projects = dataPickService.find(basicQuery, Project.class);
            // Each project's task id is filled from its own code before the list is returned.
            projects.forEach(p -> p.setTaskId(p.getCode()));
            return projects;
        }
        return null;
    }

    @Override
    public List<Task> postTaskBasic(BatchRequest q) throws DWBusinessException {
        if (null != q.getCodes() && !q.getCodes().isEmpty()) {
            BasicQuery basicQuery = new BasicQuery();
            Map<String, Object> map = new HashMap<>();
            map.put("code", q.getCodes());
            basicQuery.setQuery(map);
            basicQuery.setEocInfo(q.getEocInfo());
            List<Task> tasks = dataPickService.find(basicQuery, Task.class);
            for (Task task : tasks) {
                // The activity id mirrors the task code, the same as in doPostTaskDetails.
                task.setActivityId(task.getCode());
            }
            return tasks;
        }
        return null;
    }

    @Override
    public CommonResp postProjects(CommonReq q) throws DWBusinessException {
        // Paging, filter and sort come straight from the request via convertQuery, and no eoc info
        // is set on this query.
        List<Project> projects = dataPickService.find(convertQuery(q), Project.class);
        CommonResp resp = new CommonResp();
        resp.setDatas(projects);
        return resp;
    }

    /**
     * Copies page index, size and filter one to one. A sort is added only when a sort field is
     * given, and a missing order falls back to ascending. For example, a field name with no order
     * becomes one ascending SortField on name.
     */
    private BasicQuery convertQuery(CommonReq q) {
        BasicQuery basicQuery = new BasicQuery();
        basicQuery.setPage(q.getPageIndex());
        basicQuery.setPageSize(q.getPageSize());
        basicQuery.setQuery(q.getQuery());
        if (null != q.getSortField()) {
            String order = q.getSortOrder();
            if (null == order) order = "asc";
            basicQuery.setSortFields(new ArrayList<>());
            basicQuery.getSortFields().add(SortField.of(q.getSortField(), order));
        }
        return basicQuery;
    }

    @Override
    public CommonResp postTasks(CommonReq q) throws DWBusinessException {
        List<Task> projects = dataPickService.find(convertQuery(q), Task.class);
        CommonResp resp = new CommonResp();
        resp.setDatas(projects);
        return resp;
    }

    @Override
    public CommonResp postQueryCodeAndName(List<String> codes, String type, String version) {

        CommonResp resp = new CommonResp();
        Query query = new Query();
        // The projection keeps name, code and the nested lang.name. MongoDB also returns _id
        // unless it is excluded.
        query.fields().include("name")
                .include("code")
                .include("lang.name");
        // type names the collection. Only documents whose code is in the list and whose version
        // equals the given one match, so a null version matches documents with a null or missing
        // version.
        query.addCriteria(Criteria.where("code").in(codes).and("version").is(version));
        List<Map> maps = mongoTemplate.find(query, Map.class, type);
        resp.setDatas(maps);
        return resp;
    }

    @Override
    public CommonResp postMongo(MongoCrudReq q) {
        CommonResp obj = new CommonResp();
        Query query1 = new Query();
        // Each filter entry becomes one criterion: a collection value is copied to a list and
        // matched with in, and anything else is matched by equality. For example, {code:[a,b],
        // version:1} matches documents with code a or b and version 1.
        q.getQuery().forEach((k,v)->{
            if(v instanceof Collection){
                Collection collection = (Collection)v;
                List values = new ArrayList<>(collection);
                query1.addCriteria(Criteria.where(k).in(values));
            }else {
                query1.addCriteria(Criteria.where(k).is(v));
            }

        });
        // An op outside the handled cases leaves the response empty.
        switch (q.getOp()) {
            case "select":
                List<Map> list = mongoTemplate.find(query1, Map.class, q.getCol());
                // ObjectId _id values become hex strings so the caller receives plain text. If a
                // document's _id is missing or is not an ObjectId, the cast or call fails, the
                // exception is ignored, and the _id stays as it is.
                for(Map doc:list){
                    try{
                        ObjectId objectId = (ObjectId)doc.get("_id");
                        doc.put("_id",objectId.toHexString());
                    }catch(Exception e){}
                }
                obj.setData(list);
                break;
            case "insert":
                mongoTemplate.insert(q.getDocs(), q.getCol());
                break;
            case "save":
                // A string _id is turned back into an ObjectId, reversing the hex form that select
                // returns, so save matches the stored document. Without an _id, save inserts a new
                // document. A non-string _id fails the cast.
                Map doc = q.getDoc();
                String _id = (String)doc.get("_id");
                if(null!=_id){
                    ObjectId objectId = new ObjectId(_id);
                    doc.put("_id",objectId);
                }
                mongoTemplate.save(q.getDoc(), q.getCol());
                break;
            case "delete":
                break;
        }
        return obj;
    }

    @Override
    public Map<String, Map<String, Object>> postTaskDetails(BatchRequest q) throws DWBusinessException {
        Map<String, Map<String, Object>> result = new HashMap<>();
        // A null or empty code list returns an empty map here, unlike postTaskBasic.
        if (CollectionUtils.isEmpty(q.getCodes())) {
            return result;
        }
        // Set on the calling thread so the direct path below has it as well.
        EocInfoLocal.setEocInfo(q.getEocInfo());
        int batchSize = 10;
        // Fewer than 15 codes (10 * 1.5) are handled in one call on this thread. So 14 codes stay
        // whole, 15 are split into batches of 10 and 5, and 25 into 10, 10 and 5.
        if (q.getCodes().size() < batchSize * 1.5) {
            return this.doPostTaskDetails(q);
        }else {
            List<List<String>> codesArr = ListUtil.split(q.getCodes(), batchSize);
            // Captured here on the request thread, because pool threads do not carry these
            // contexts on their own.
            RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
            DWServiceContext context = DWServiceContext.getContext();
            DapContext dapContext = ServiceUtils.getContext();
            // each batch runs on a pool thread, so the caller's contexts are handed over
            CompletableFuture.allOf(
                    codesArr.stream().map(codes -> CompletableFuture.runAsync(()->{
                        DWServiceContext.setContext(context);
                        ServiceUtils.setContext(dapContext);
                        try {
                            EocInfoLocal.setEocInfo(q.getEocInfo());
                            RequestContextHolder.setRequestAttributes(requestAttributes);
                            // The sub-request carries only codes and eoc info, so
                            // doPostTaskDetails sees no page code for batched calls.
                            BatchRequest subRequest = new BatchRequest();
                            subRequest.setCodes(codes);
                            subRequest.setEocInfo(q.getEocInfo());
                            Map<String, Map<String, Object>> data = this.doPostTaskDetails(subRequest);
                            // result is a plain HashMap shared by all batches, so writes are
                            // serialized on it. Batches hold distinct slices of the code list, so
                            // entries only collide if that list itself repeats a code.
                            synchronized (result) {
                                result.putAll(data);
                            }
                        } catch (DWBusinessException e) {
                            // The checked exception is wrapped because runAsync takes a Runnable.
                            // Once every batch has finished, the join below rethrows it wrapped in
                            // a CompletionException.
                            throw new RuntimeException(e);
                        }finally {
                            // Clears the request attributes from the pooled thread so a later
                            // batch running on it does not keep this request.
                            RequestContextHolder.resetRequestAttributes();
                        }
                    }, batchPool)).toArray(CompletableFuture[]::new)).join();
        }
        return result;
    }

    /**
     * Builds one map per task code using at most four pick-service queries: tasks, flows,
     * milestone activities and pages. Returns an empty map for null or empty codes, and codes with
     * no matching task are absent from the result.
     */
    public Map<String, Map<String, Object>> doPostTaskDetails(BatchRequest q) throws DWBusinessException {
        Map<String, Map<String, Object>> taskMap = new HashMap<>();
        if (null != q.getCodes() && !q.getCodes().isEmpty()) {
            Map<String, Object> map = new HashMap<>();
            map.put("code", q.getCodes());
            BasicQuery basicQuery1 = BasicQuery.of(map, q.getEocInfo());
            List<Task> tasks = dataPickService.find(basicQuery1, Task.class);
            // Task codes are grouped by their page and flow codes, so each page or flow is fetched
            // once and its data is fanned out to every task that uses it.
            Map<String, List<String>> pageCodes = new HashMap<>();
            Map<String, List<String>> flowCodes = new HashMap<>();
            for (Task task : tasks) {
                task.setActivityId(task.getCode());
                taskMap.put(task.getCode(), DataMapViewService.taskToMap(task));
                if (null != task.getPageCode()) {
                    pageCodes.computeIfAbsent(task.getPageCode(), k -> new ArrayList<>()).add(task.getCode());
                }
                if (null != task.getFlowCode()) {
                    flowCodes.computeIfAbsent(task.getFlowCode(), k -> new ArrayList<>()).add(task.getCode());
                }
            }
            Map<String, Activity> taskActivity = new HashMap<>();
            if (!flowCodes.isEmpty()) {
                Map<String, List<String>> taskActivityCodes = new HashMap<>();
                Map<String, Object> flowFilter = new HashMap<>();
                flowFilter.put("code", flowCodes.keySet());
                BasicQuery flowBasicQuery = BasicQuery.of(flowFilter, q.getEocInfo());
                List<FlowGraph> flows = dataPickService.find(flowBasicQuery, FlowGraph.class);
                List<String> allCodes = new ArrayList<>();
                for (FlowGraph flow : flows) {
                    String flowCode = flow.getCode();
                    List<String> codes = new ArrayList<>();
                    // Only nodes of type activity, compared case-insensitively, are collected
                    // under their flow code.
                    for (FlowNode node : flow.getNodes()) {
                        if ("activity".equalsIgnoreCase(node.getType())) {
                            codes.add(node.getActivityCode());
                            allCodes.add(node.getActivityCode());
                        }
                    }
                    taskActivityCodes.put(flowCode, codes);
                }
                if (!allCodes.isEmpty()) {
                    Map<String, Object> activityQuery = new HashMap<>();
                    activityQuery.put("code", allCodes);
                    // Only milestone activities are kept, so a flow whose activities are all
                    // non-milestone gives its tasks no activity.
                    activityQuery.put("milestone", true);
                    List<Activity> activities = dataPickService.find(BasicQuery.of(activityQuery, q.getEocInfo()), Activity.class);
                    for (Activity activity : activities) {
                        // An activity is bound to the first flow, in map iteration order, that
                        // lists it, and to all tasks of that flow. If a flow lists several
                        // milestone activities, the one processed last wins for its tasks.
                        for (Map.Entry<String, List<String>> entry : taskActivityCodes.entrySet()) {
                            if (entry.getValue().contains(activity.getCode())) {
                                for (String taskCode : flowCodes.getOrDefault(entry.getKey(), new ArrayList<>())) {
                                    taskActivity.put(taskCode, activity);
                                }
                                break;
                            }
                        }
                    }
                }
            }
            Map<String, PageView> taskPageView = new HashMap<>();
            if (!pageCodes.isEmpty()) {
                Map<String, Object> pageFilter = new HashMap<>();
                pageFilter.put("code", pageCodes.keySet());
                BasicQuery pageBasicQuery = BasicQuery.of(pageFilter, q.getEocInfo());
                List<PageView> pageViews = dataPickService.find(pageBasicQuery, PageView.class);
                for (PageView pageView : pageViews) {
                    // Every task that references this page code gets the same PageView instance.
                    for (String taskCode : pageCodes.getOrDefault(pageView.getCode(), new ArrayList<>())) {
                        taskPageView.put(taskCode, pageView);
                    }
                }
            }
            for (Task task : tasks) {
                Map<String, Object> viewMap = taskMap.get(task.getCode());
                PageView page = taskPageView.get(task.getCode());
                if (null != page) {
                    // Page view fields are merged into the task map through MergeUtil, with id,
                    // name and code passed as the field list.
                    MergeUtil.mergeObjectToMap(viewMap, page, ListUtil.of("id", "name","code"));
                    // the page view can be shared by several tasks, so each task gets its own lang copy
                    if(null!=page.getLang() && null!=task.getLang() ){
                        Map<String, Map<String, String>> lang = new HashMap<>(page.getLang());
                        // Task entries replace page entries with the same key whole, because the
                        // inner maps are not merged. If either side has no lang, the map keeps
                        // whatever the earlier steps put there.
                        lang.putAll(task.getLang());
                        viewMap.put("lang", lang);
                    }
                    // pages receives only the entry for the requested page code, or null when that
                    // key is absent.
                    if (null != q.getPageCode()) {
                        if(null!=page.getPages())
                            viewMap.put("pages", page.getPages().get(q.getPageCode()));
                    }
                }
                Activity activity = taskActivity.get(task.getCode());
                if (null != activity) {
                    if(null!=activity.getConfig()) {
                        // Approval settings are copied from the activity config as they are,
                        // giving null for missing keys. executorMeta is always written, even when
                        // null, unlike the executor and preset variables.
                        viewMap.put("approve", activity.getConfig().get("approve"));
                        viewMap.put("dynamicApproves", activity.getConfig().get("dynamicApproves"));
                        viewMap.put("approveLevel", activity.getConfig().get("approveLevel"));
                    }
                    if(null!=activity.getExecutor())
                    viewMap.put("personOnDuty", activity.getExecutor());
                    if(null!=activity.getPresetVariables())
                    viewMap.put("presetVariables", activity.getPresetVariables());
                    viewMap.put("executorMeta", activity.getExecutorMeta());
                }
                // An expected duration is derived only when a due date exists, no duration is set
                // yet, and the due date value is numeric, read as seconds.
                if(null!=task.getDueDate() && null==task.getExpectedDuration()){
                    if(task.getDueDate().getValue() instanceof Number){
                        Number seconds = (Number)task.getDueDate().getValue();
                        ExpectedDuration expectedDuration = new ExpectedDuration();
                        // The largest whole unit wins: 172800 gives 2 DAY, 7200 gives 2 HOUR, and
                        // 5400, which fits neither, gives 90 MINUTE. Minutes are truncated, so 90
                        // seconds gives 1 MINUTE and anything under 60 gives 0 MINUTE. intValue
                        // also truncates fractional values first.
                        int value = seconds.intValue()/(60*60*24);
                        int mod = seconds.intValue()%(60*60*24);
                        if(value>0 && mod==0){
                            expectedDuration.setType("DAY");
                        }else{
                            value = seconds.intValue()/(60*60);
                            mod = seconds.intValue()%(60*60);
                            if(value>0 && mod==0){
                                expectedDuration.setType("HOUR");
                            }else{
                                value = seconds.intValue()/(60);
                                expectedDuration.setType("MINUTE");
                            }
                        }
                        expectedDuration.setValue(value);
                        task.setExpectedDuration(expectedDuration);
                        viewMap.put("expectedDuration",expectedDuration);
                    }
                }
            }
        }
        return taskMap;
    }

    /**
     * Prints how ListUtil.split cuts a list into chunks of ten, the same call postTaskDetails
     * uses. Three codes give a single chunk.
     */
    public static void main(String[] args) {
        List<String> list = Arrays.asList("task_ba44810f4a4cb5d968e72d4386a9dab8", "task_bcce6bc17969c8e99bc1bda92fcff9c2", "task_d0f5fb44a5fd632418a5f673a14a8c39");
        System.out.println(ListUtil.split(list, 10));
    }
}
