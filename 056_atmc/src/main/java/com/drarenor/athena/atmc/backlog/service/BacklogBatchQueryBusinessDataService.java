/*
 * Enriches backlog task and project cards with business data and card display configuration taken
 * from remote services. Rules from the theme map service (group, label, column and order rules)
 * decide which activity codes need data. Cards for those codes go to the edit-actions service, and
 * the returned tasks are grouped by task and activity. Each group is resolved by reading the
 * activity's business key definition, calling the agile service and then ATDM, and mapping the
 * result rows back to backlog ids through the joined business key. addDataFields runs this in
 * parallel batches and then derives and merges per-card configuration; addDataFieldsByBacklogId
 * does the same for one card, addDataFieldsV2 reads prepared configuration instead, and the
 * setBusinessMessage methods fill business messages for cards marked NON_REAL_TIME.
 */
package com.drarenor.athena.atmc.backlog.service;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.TypeReference;
import cn.hutool.core.util.PageUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;

import com.drarenor.athena.appcore.auth.AppAuthContext;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.atmc.backlog.impl.TodoBacklogQueryService;
import com.drarenor.athena.atmc.common.domain.backlog.CardColumn;
import com.drarenor.athena.atmc.common.domain.backlog.CardConfigDTO;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.backlog.TaskDefCodeData;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.service.backlog.BacklogActionCreateService;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.common.util.BacklogAbstractUtil;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.http.domain.BacklogCardField;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.atdm.AtdmService;
import com.drarenor.athena.atmc.http.restful.atdm.model.QueryResultSet;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmCommonConfig;
import com.drarenor.athena.atmc.http.restful.thememap.model.WorkbenchSettingDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.galritor.agile.framework.core.util.concurrent.JaRunnable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import lombok.Data;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@Service
@Data
public class BacklogBatchQueryBusinessDataService {
    private static final Logger log = LoggerFactory.getLogger(BacklogBatchQueryBusinessDataService.class);
    @Autowired
    AtdmService atdmService;
    @Autowired
    ThemeMapService themeMapService;
    @Autowired
    BacklogActionCreateService backlogActionCreateService;
    @Autowired
    AglieService aglieService;

    @Autowired
    private TodoBacklogQueryService backlogCardQueryService;

    @Autowired
    private ConfigService configService;

    @Resource
    private BacklogAbstractUtil backlogAbstractUtil;

    @Resource
    private CommonPtmTransformService commonPtmTransformService;

    /**
     * Config name read by getConfigSize and futureAssemblyDeprecated; its value is parsed as a
     * JSON array whose first element is the batch size.
     */
    public static final String PARTITION_SIZE = "partitionSize";

    /**
     * Marker set on cards whose activity code appears in businessMessageSourceMethodMap; the
     * setBusinessMessage methods only fill cards that carry it.
     */
    public static final String NON_REAL_TIME = "NON_REAL_TIME";

    /**
     * 获取并组装任务业务数据-单条数据
     * @param backlogId
     * @param tmActivityId
     * @param user
     * @return {backlogId,[字段数据]}
     */
    public Map<Long,Object> addDataFieldsByBacklogId(Long backlogId, String tmActivityId, AuthoredUser user){
        //日志stop watch
        StopWatch stopWatch = new StopWatch();
        // The stopwatch times only the rule fetch, and its result is only logged.
        stopWatch.start("km rule process time");
        //获取需要包含域的数据的规则
        Map<String, Object> taskCardOptimizeRules = themeMapService.getTaskCardOptimizeRules();
        //stopWatch
        stopWatch.stop();
        log.info(" process time get km rule data :{}",stopWatch.prettyPrint());

        //分组规格
        List<TaskDefCodeData> groupRuleList = getGroupRuleList(taskCardOptimizeRules);
        // taskCodeList starts with the group rule codes and is then extended with label and column
        // codes, so it can hold duplicates; it is only used for membership checks, so duplicates
        // do no harm.
        List<String> taskCodeList = groupRuleList.stream().map(TaskDefCodeData::getTaskCode).collect(Collectors.toList());
        //标签配置
        Object labelRule = taskCardOptimizeRules.get("labelRule");
        // A missing labelRule gives an empty list; a present value is cast unchecked, so a
        // non-list value fails here with ClassCastException.
        List<Map<String,Object>> labelRuleList = labelRule == null ? new ArrayList<>() : (List<Map<String, Object>>) labelRule;
        //列配置
        List<CardColumn> columnRuleList = getColumnRuleList(taskCardOptimizeRules);

        //放入taskCodeList
        labelRuleList.forEach(e->taskCodeList.add(e.get("taskCode").toString()));

        //排序字段
        List<Map> orderRuleList = getOrderRuleList(taskCardOptimizeRules);
        // Column codes are added after label codes; the order is irrelevant because the list is
        // only searched.
        columnRuleList.forEach(e->taskCodeList.add(e.getTaskCode()));
        // Order rules are keyed by taskCode and the first rule wins on duplicates; a rule without
        // taskCode throws NullPointerException on toString.
        Map<String, Object> orderMap = orderRuleList.stream().collect(Collectors.toMap(e -> e.get("taskCode").toString(), a -> a, (k1, k2) -> k1));
        // The single backlog is wrapped in a one-element list so the batch-shaped helper can be
        // reused.
        List<TaskCardDTO> backlogIds = new ArrayList<>();
        TaskCardDTO taskCardDTO = new TaskCardDTO();
        taskCardDTO.setBacklogId(backlogId);
        taskCardDTO.setTmActivityId(tmActivityId);
        backlogIds.add(taskCardDTO);
        //远程取数并装配数据
        Map<Long, Object> dataFieldMap = getSingleDataFieldMap(backlogIds,user,taskCodeList,groupRuleList,labelRuleList,columnRuleList);
        // The map has no entry when the activity is not in taskCodeList, when no tasks come back,
        // or when processData fails, so this can be null.
        Map<String, Object> businessDataMap = (Map<String, Object>) dataFieldMap.get(backlogId);
        //尝试获取一下order相关配置塞进去
        if(businessDataMap==null){
            businessDataMap = new HashMap<>();
        }
        // The order weight is added even when no business data was found; generateOrder then falls
        // back to 9999.
        businessDataMap.put("order",this.generateOrder(tmActivityId,orderMap));
        Map<Long, Object> result = new HashMap<>();
        result.put(backlogId,businessDataMap);
        return result;
    }

    /**
     * 获取字段配置信息
     * @param pageCode
     * @param configType
     * @return
     */
    public List<TmCommonConfig> getCommonConfig(String pageCode,String configType) {
        WorkbenchSettingDTO workbenchSetting= themeMapService.getWorkbenchSetting(pageCode, configType);

        // Only conditions whose enable flag is Boolean.TRUE become configs, so a null flag counts
        // as disabled. Dots in alias codes become '#', for example "a.b" gives "a#b", and every
        // config starts with normal false. A null source type throws NullPointerException on
        // name().
        List<TmCommonConfig> tmCommonConfigList = workbenchSetting.getCondition().stream()
                .filter(v -> Boolean.TRUE.equals(v.getEnable())).map(v -> {
                    String aliasCode = v.getAliasCode();
                    if (StringUtils.isNotBlank(aliasCode)) {
                        aliasCode = aliasCode.replaceAll("\\.", "#");
                    }
                    TmCommonConfig tmCommonConfig = new TmCommonConfig()
                            .setCode(aliasCode)
                            .setName(v.getAliasName())
                            .setSourceType(v.getSourceType().name())
                            .setNormal(false);
                    return tmCommonConfig;
                }).collect(Collectors.toList());

        // With default conditions present, a config becomes normal when its code is among the
        // enabled default codes, and sortBy is its index there or -1. Example: defaults [x, y]
        // give config y normal true with sortBy 1, and config z false with -1. Without defaults,
        // sortBy stays unset.
        List<WorkbenchSettingDTO.WSConditionVO> defaultCondition = workbenchSetting.getDefaultCondition();
        if (CollectionUtil.isNotEmpty(defaultCondition)) {
            List<String> codeList = defaultCondition.stream().filter(v -> Boolean.TRUE.equals(v.getEnable()))
                    .map(v -> StringUtils.isNotBlank(v.getAliasCode()) ? v.getAliasCode().replaceAll("\\.", "#") : v.getAliasCode())
                    .collect(Collectors.toList());
            for (TmCommonConfig tmCommonConfig : tmCommonConfigList) {
                tmCommonConfig.setNormal(codeList.contains(tmCommonConfig.getCode()));
                tmCommonConfig.setSortBy(codeList.indexOf(tmCommonConfig.getCode()));
            }
        }
        return tmCommonConfigList;
    }

    /**
     * 尝试获取标签、顺序相关配置
     * 如果列表为空不展示操作按钮
     *
     */
    public Map<String, Boolean> getOrderLabelStatus() {
        // Both flags start false, so a failing remote call leaves its flag false; each call has
        // its own try block so one failure does not hide the other flag.
        Map<String, Boolean> statusMap = new HashMap<>();
        //默认不展示

        statusMap.put("labelDisplay", false);

        statusMap.put("orderDisplay", false);
        try{
            Map<String, Object> taskCardOptimizeRules = themeMapService.getTaskCardOptimizeRules();
            // labelDisplay becomes true only for a non-empty labelRule list; a value that is not a
            // list throws, is logged, and the flag stays false.
            List<Map<String,Object>> labelRuleList = (List<Map<String, Object>>) taskCardOptimizeRules.get("labelRule");
            if(labelRuleList == null || labelRuleList.isEmpty()){
                statusMap.put("labelDisplay", false);
            }else{
                statusMap.put("labelDisplay", true);
            }
        }catch (Exception e){
            log.error(" km task card error:{}",e.getMessage());
        }

        try{
            // The service result is stored as is, so a null answer puts null in the map.
            Boolean orderDisplay = themeMapService.getOrderDisplay();
            statusMap.put("orderDisplay",orderDisplay);
        }catch (Exception e){
            log.error("km order data error:{}",e.getMessage());
        }
        return statusMap;
    }



    /**
     * 获取业务数据map
     * @param list
     * @param user
     * @param taskCodeList
     * @return
     */
    private Map<Long, Object> getDataFieldMap(
            List<TaskCardDTO> list, AuthoredUser user, List<String> taskCodeList, List<TaskDefCodeData> groupRuleList,
            List<Map<String,Object>> labelRuleList,
            List<CardColumn> columnRuleList) {

        //stop watch log
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("km definition process time");

        // Only distinct activity ids present in taskCodeList are sent, and the answer maps each
        // activity id to its definition keys.
        Map<String, List<String>> activityDefinitionMap = themeMapService.getActivityDefinitionList(list.stream().map(TaskCardDTO::getTmActivityId)
                .filter(taskCodeList::contains).distinct().collect(Collectors.toList()));

        //stop watch
        stopWatch.stop();
        log.info(" process time get km definition data :{}",stopWatch.prettyPrint());

        List<Map<String, Object>> dataList = new ArrayList<>();
        //组装listData
        list.stream().filter(e -> taskCodeList.contains(e.getTmActivityId())).forEach(e -> {
            Map<String, Object> map = new HashMap<>();
            map.put("backlogId", e.getBacklogId());
            map.put("keys", activityDefinitionMap.get(e.getTmActivityId()));
            dataList.add(map);
        });
        // 多线程写入,需同步
        Map<Long, Object> dataFieldMap = Collections.synchronizedMap(new HashMap<>());
        // The map is synchronized because processData tasks on worker threads write into it
        // concurrently. When futureAssembly throws, the error is logged and the entries written so
        // far are returned, so the result can be partial.
        try {
            // 分段查询业务字段并组装数据
            futureAssembly(dataList,dataFieldMap,user,taskCodeList,groupRuleList,labelRuleList,columnRuleList);
            return dataFieldMap;
        }catch (Exception e){
            log.error(" futureAssembly error:{}",e.getMessage());
            return dataFieldMap;
        }
    }

    /**
     * 单条数据
     * @param list
     * @param user
     * @param taskCodeList
     * @param groupRuleList
     * @param labelRuleList
     * @param columnRuleList
     * @return
     */
    private Map<Long, Object> getSingleDataFieldMap(List<TaskCardDTO> list,
                                                    AuthoredUser user,
                                                    List<String> taskCodeList,
                                                    List<TaskDefCodeData> groupRuleList,
                                                    List<Map<String,Object>> labelRuleList,
                                                    List<CardColumn> columnRuleList){
        //stop watch log
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("km definition process time");

        // Same filter as in getDataFieldMap: only activities listed in the rules are looked up.
        Map<String, List<String>> activityDefinitionMap = themeMapService.getActivityDefinitionList(list.stream().map(TaskCardDTO::getTmActivityId)
                .filter(tmActivityId -> taskCodeList.contains(tmActivityId))
                .distinct().collect(Collectors.toList()));

        //stop watch
        stopWatch.stop();
        log.info(" process time get km definition time :{}",stopWatch.prettyPrint());
        log.info(" process time get km definition data :{}",activityDefinitionMap);

        List<Map<String, Object>> dataList = new ArrayList<>();
        //组装listData
        list.stream().filter(e -> taskCodeList.contains(e.getTmActivityId())).forEach(e -> {
            Map<String, Object> map = new HashMap<>();
            map.put("backlogId", e.getBacklogId());
            map.put("keys", activityDefinitionMap.get(e.getTmActivityId()));
            dataList.add(map);
        });
        // A plain HashMap is enough because everything below runs on the caller's thread.
        Map<Long, Object> dataFieldMap = new HashMap<>();

        // One edit-actions call covers all entries; its tasks are not filtered against
        // taskCodeList here.
        Map<String, Object> editActions = backlogActionCreateService.getEditActions(user, dataList, false);
        log.info(" get actions data from ptm :{}",editActions);
        // All returned tasks go to processData as one group, and processData takes the task and
        // activity ids from the first task; this method is only called with a one-card list. No
        // tasks means no entry is written.
        if (CollectionUtils.isNotEmpty((List<Map>)editActions.get("tasks"))) {
            processData(editActions.get("project"),(List<Map>)editActions.get("tasks"),dataFieldMap,user,groupRuleList,labelRuleList,columnRuleList);
        }
        return dataFieldMap;

    }


    /**
     * @param listData
     * @param dataFieldMap
     * @param user
     * @param taskCodeList
     * @param groupRuleList
     * @param labelRuleList
     * @param columnRuleList
     */
    private void futureAssemblyDeprecated(List<Map<String, Object>> listData,
                                          Map<Long, Object> dataFieldMap,
                                          AuthoredUser user, List<String> taskCodeList,
                                          List<TaskDefCodeData> groupRuleList,
                                          List<Map<String,Object>> labelRuleList,
                                          List<CardColumn> columnRuleList){
        // 初始占位 Future
        CompletableFuture<Void> rootTask = CompletableFuture.completedFuture(null);
        // The configured size is parsed without a try block, so a malformed value propagates to
        // the caller; without the config, batches hold 200 entries.
        String configSize = configService.getConfigByName(PARTITION_SIZE, false);
        int size = 200;
        if(configSize!=null){
            cn.hutool.json.JSONArray jsonArray = JSONUtil.parseArray(configSize);
            size = Integer.parseInt(jsonArray.get(0).toString());
        }
        List<List<Map<String, Object>>> partition = partition(listData, size);
        for (List<Map<String, Object>> list : partition) {
            // Each partition's edit-actions call starts at once on the common pool; inside a
            // partition the task groups are chained, so they are processed one after another.
            CompletableFuture<Void> firstLayerTask = CompletableFuture.supplyAsync(() -> backlogActionCreateService.getEditActions(user, list, false)).thenComposeAsync(result -> {
                CompletableFuture<Void> secondLayerTask = CompletableFuture.completedFuture(null);
                Map<String, List<Map>> groupTasks = ((List<Map>) result.get("tasks")).stream()
                        .filter(el -> checkTaskCodeQueryOrNot(taskCodeList, el.get("tmActivityId").toString()))
                        .collect(Collectors.groupingBy(el -> el.get("tmTaskId")+"-"+el.get("tmActivityId")));
                for (Map.Entry<String, List<Map>> entry : groupTasks.entrySet()){
                    List<Map> value = entry.getValue();
                    //调用方法处理value
                    secondLayerTask = secondLayerTask.thenComposeAsync(processData->{
                        return CompletableFuture.runAsync(()->processData(result.get("project"),value,dataFieldMap,user,groupRuleList,labelRuleList,columnRuleList));
                    });
                }
                return secondLayerTask;
            });
            // rootTask chains onto each partition's future, so it completes only after every
            // partition and its groups have finished.
            rootTask= rootTask.thenComposeAsync(previousTaskResult->{return firstLayerTask;});
        }
        // join blocks the caller until all partitions are done and rethrows any failure wrapped in
        // CompletionException.
        rootTask.join();
    }



    /**
     * 处理taskId和activityId相同的数据
     * @param project
     * @param tasks
     * @param dataFieldMap
     * @param user
     * @param groupRuleList
     * @param labelRuleList
     * @param columnRuleList
     */
    private void processData(Object project, List<Map> tasks, Map<Long, Object> dataFieldMap, AuthoredUser user, List<TaskDefCodeData> groupRuleList, List<Map<String,Object>> labelRuleList, List<CardColumn> columnRuleList){
        // The stopwatch label includes the group size so log lines show how many tasks each run
        // handled.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start(" process single time tasks size:"+tasks.size());
        Map<String, Object> activityMap = new HashMap<>();
        activityMap.put("project", project);
        // tasks must be non-empty, since get(0) throws otherwise; the task and activity ids come
        // from the first task because callers pass groups that share them.
        String tmTaskId = tasks.get(0).get("tmTaskId").toString();
        String tmActivityId = tasks.get(0).get("tmActivityId").toString();
        activityMap.put("tasks",tasks);
        //retrieve bk
        net.sf.json.JSONArray tmTaskAndActivityBk = themeMapService.getTmTaskAndActivityBk("activity", tmActivityId, user);

        String bkConcat = "";
        String dataName = "";
        try{
            List<String> segmentList = new ArrayList<>();
            // Only the first definition and its first bk entry are used. Its dataName names the
            // field in each task's bpmData that holds the rows, and the dataNames of its fields
            // are the key segments.
            net.sf.json.JSONArray bks = ((net.sf.json.JSONObject) tmTaskAndActivityBk.get(0)).getJSONArray("bk");
            JSONObject bk = (net.sf.json.JSONObject) bks.get(0);
            dataName = bk.getString("dataName");
            net.sf.json.JSONArray fields = bk.getJSONArray("field");
            fields.stream().forEach(e->{
                net.sf.json.JSONObject field = (net.sf.json.JSONObject) e;
                String segment = field.getString("dataName");
                segmentList.add(segment);
            });
            // Segments are joined with "$&", so fields orderNo and lineNo give "orderNo$&lineNo";
            // the split below escapes the dollar sign because split takes a regex.
            bkConcat = Joiner.on("$&").join(segmentList);

            List<String> bkList = Arrays.asList(bkConcat.split("\\$&"));

            //bk和backlogId,用于数据的组装转换
            Map<String, Long> bkBacklogMap = buildBkBacklogMap(activityMap, bkConcat, dataName);

            // The agile service receives the task and activity ids, the joined key names and the
            // project plus tasks, and returns page data that includes an executeContext.
            BaseResultDTO<Map> actionResponse = aglieService.getTaskCardAbstractStrBatch(tmTaskId, tmActivityId, bkConcat, activityMap);
            Map pageDataMap = actionResponse.getResponse();
            //查询atdm列配置的业务域字段数据
            QueryResultSet resultSet = atdmService.getResultSet(pageDataMap, user);
            //通过域名字段数据组装成card_id和数据对象的key,value
            Map<String, Object> executeContext = (Map<String, Object>) pageDataMap.get("executeContext");
            // A missing executeContext or application throws NullPointerException, which the catch
            // below turns into a log line.
            String application = executeContext.get("application").toString();

            //这个列数据配置得调用方出,此处接收
            Map<String, Map<String, Object>> dataFields = backlogCardQueryService.getDataFields(columnRuleList,application,labelRuleList,groupRuleList,resultSet,bkList,tmActivityId);
            for (Map.Entry<String, Map<String, Object>> pdmEntry : dataFields.entrySet()) {
                // A result key with no matching row gives a null backlog id, and the data is
                // stored under the null key.
                Long backlogId = bkBacklogMap.get(pdmEntry.getKey());
                dataFieldMap.put(backlogId,pdmEntry.getValue());
            }
        }catch (Exception e){
            log.error("【parse BK failure:{} 】",tmTaskAndActivityBk);
        }
        stopWatch.stop();
        log.info("process data included servers 【km;uibot;atdm】:{}",stopWatch.prettyPrint());
    }

    /**
     * 根据BP数据重构获取业务系统数据
     *
     * @param list
     * @param user
     */
    public void addDataFields(List<TaskCardDTO> list, AuthoredUser user)  {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("km rule process time");
        //获取需要包含域的数据的规则
        Map<String, Object> taskCardOptimizeRules = themeMapService.getTaskCardOptimizeRules();
        //stopWatch
        stopWatch.stop();
        log.info(" process time get km rule data :{}", stopWatch.prettyPrint());
        //分组规格
        List<TaskDefCodeData> groupRuleList = getGroupRuleList(taskCardOptimizeRules);
        List<String> taskCodeList = groupRuleList.stream().map(TaskDefCodeData::getTaskCode).collect(Collectors.toList());
        //标签配置
        Object labelRule = taskCardOptimizeRules.get("labelRule");
        List<Map<String, Object>> labelRuleList = labelRule == null ? new ArrayList<>() : (List<Map<String, Object>>) labelRule;
        //列配置
        List<CardColumn> columnRuleList = getColumnRuleList(taskCardOptimizeRules);
        //放入taskCodeList
        labelRuleList.forEach(e -> taskCodeList.add(e.get("taskCode").toString()));
        //排序字段
        List<Map> orderRuleList = getOrderRuleList(taskCardOptimizeRules);
        columnRuleList.forEach(e -> taskCodeList.add(e.getTaskCode()));
        Map<String, Object> orderMap = orderRuleList.stream().collect(Collectors.toMap(e -> e.get("taskCode").toString(), a -> a, (k1, k2) -> k1));
        try {
            // The keys of businessMessageSourceMethodMap are activity codes whose business message
            // is not taken in real time.
            Object businessMessageSourceMethodMap = taskCardOptimizeRules.get("businessMessageSourceMethodMap");
            cn.hutool.json.JSONObject jsonObject = JSONUtil.parseObj(businessMessageSourceMethodMap);
            Set<String> businessMessageSourceMethodNotRealTimeTaskCodes = jsonObject.keySet();
            HashSet<String> callDataFieldTaskCodeList = new HashSet<>(taskCodeList);
            // Those codes are removed from the query set so no remote data is fetched for them.
            // Example: codes {A, B, C} with map keys {B} query only A and C.
            callDataFieldTaskCodeList.removeAll(businessMessageSourceMethodNotRealTimeTaskCodes);
            //远程取数并装配数据
            Map<Long, Object> dataFieldMap = getDataFieldMap(list, user, new ArrayList<>(callDataFieldTaskCodeList), groupRuleList, labelRuleList, columnRuleList);
            log.info("【dataFiledMap-data: {}】", dataFieldMap);
            //数据组装转换
            HashMap<String, List<CardColumn>> cardColumnMap = new HashMap<>();
            if (CollectionUtils.isNotEmpty(columnRuleList)) {
                cardColumnMap.putAll(columnRuleList.stream()
                        .filter(o -> StringUtils.isNotBlank(o.getTaskCode()))
                        .collect(Collectors.groupingBy(o -> o.getTaskCode())));
            }
            // Each card takes one of three paths: non-real-time cards get configuration from the
            // rule map, other cards with fetched data get configuration derived by
            // adaptCardConfig, and the rest get none.
            list.forEach(e -> {
                if(businessMessageSourceMethodNotRealTimeTaskCodes.contains(e.getTmActivityId())){
                    e.setBusinessMessageSourceMethod(NON_REAL_TIME);
                    // The rule entry for the activity is converted into CardConfigDTO beans.
                    List<CardConfigDTO> beanList = jsonObject.getBeanList(e.getTmActivityId(), CardConfigDTO.class);
                    // The loop walks backwards so remove(i) does not shift elements that are still
                    // to be visited.
                    for (int i = beanList.size() - 1; i >= 0; i--) {
                        CardConfigDTO cardConfigDTO = beanList.get(i);
                        if(cardConfigDTO.getConfig() != null){
                            CardConfigDTO.Config config = cardConfigDTO.getConfig();
                            // A label whose defaultEffective is "false" is dropped first, so an
                            // entry whose only part was such a label then counts as empty and is
                            // removed.
                            if (isDefaultEffectiveFalse(config)) {
                                config.setLabel(null);
                            }
                            if (configIsEmpty(config)) {
                                beanList.remove(i);
                            }
                        }
                    }
                    e.setCardConfig(beanList);
                }else if(dataFieldMap.get(e.getBacklogId())!=null){
                    try {
                        adaptCardConfig(cardColumnMap, dataFieldMap, e);
                    } catch (Exception ex) {
                        log.error("adaptCardConfig error,",ex);
                    }

                }
                // Group, labels and columns are copied for every card that has fetched data,
                // whichever path it took above.
                if (dataFieldMap.get(e.getBacklogId()) != null) {
                    Map<String, Object> dataField = (Map<String, Object>) dataFieldMap.get(e.getBacklogId());
                    e.setGroup((Map) dataField.get("group"));
                    e.setLabels((List) dataField.get("label"));
                    e.setColumns((List) dataField.get("columns"));
                }

                // Every card gets an order weight, defaulting to 9999 when its activity has no
                // order rule.
                e.setOrder(generateOrder(e.getTmActivityId(), orderMap));
            });
            // Cards are grouped by activity id; a null activity id makes groupingBy throw
            // NullPointerException, which the outer catch prints.
            Map<String, List<TaskCardDTO>> listMap = list.stream().collect(Collectors.groupingBy(TaskCardDTO::getTmActivityId));
            Map<String, List<CardConfigDTO>> taskCodeConfigMap=new HashMap<>();
            for (Map.Entry<String, List<TaskCardDTO>> entry : listMap.entrySet()) {
                List<TaskCardDTO> taskCardDTOList = entry.getValue();
                // combine merges the card configs of one activity into one entry per alias field.
                List<CardConfigDTO> configDTOS = combine(taskCardDTOList);
                taskCodeConfigMap.put(entry.getKey(),configDTOS);
            }
            // Every card then gets its activity's merged list, replacing its own list, so cards of
            // one activity share the same config objects.
            list.forEach(o->{
                o.setCardConfig(taskCodeConfigMap.get(o.getTmActivityId()));
            });
        } catch (Exception e) {
            // Any failure is printed and the method returns with the cards partly enriched.
            e.printStackTrace();
        }
    }

    /**
     * Compares getDefaultEffective with "false", so a label whose defaultEffective is null is
     * not treated as false.
     */
    private boolean isDefaultEffectiveFalse(CardConfigDTO.Config config) {
        return config.getLabel()!=null
                && "false".equals(config.getLabel().getDefaultEffective());
    }

    /**
     * True when all five parts are null; the caller uses this to drop entries that have nothing
     * left to show.
     */
    private boolean configIsEmpty(CardConfigDTO.Config config) {
        return config.getLabel() == null
                && config.getColumn() == null
                && config.getFilter() == null
                && config.getGroup() == null
                && config.getOrder() == null;
    }

    private List<CardConfigDTO> combine(List<TaskCardDTO> taskCardDTOList) {
        List<CardConfigDTO> configDTOS = taskCardDTOList.stream()
                .filter(o -> CollectionUtils.isNotEmpty(o.getCardConfig()))
                .flatMap(o->o.getCardConfig().stream())
                .collect(Collectors.toList());
        // Entries are merged by alias field. The first occurrence is kept and its missing parts
        // are filled from later ones; LinkedHashMap keeps first-appearance order. Example: card 1
        // has "qty" with a column, card 2 has "qty" with a label and a column; the result has card
        // 1's column and card 2's label.
        Map<String, CardConfigDTO> map = configDTOS.stream().collect(Collectors.toMap(o -> o.getAliasField(), o -> o, (o1, o2) -> {

            CardConfigDTO.Config config1 = o1.getConfig();
            CardConfigDTO.Config config2 = o2.getConfig();
            // When the first entry has no config it takes the second's config object itself, which
            // the later copying steps then modify in place.
            if(config1==null){
                o1.setConfig(config2);
            }
            if(config2==null){
                return o1;
            }
            config1 = o1.getConfig();
            if(config1==null){
                return o1;
            }
            // Each part is copied only when the kept config lacks it, so an existing part on the
            // first occurrence is never overwritten.
            if(config2.getLabel()!=null){
                CardConfigDTO.Config.Label  label1 = config1.getLabel();
                if(label1==null){
                    config1.setLabel(config2.getLabel());
                }
            }
            if(config2.getGroup()!=null){
                CardConfigDTO.Config.Data group1 = config1.getGroup();
                if(group1==null){
                    config1.setGroup(config2.getGroup());
                }
            }
            if(config2.getColumn()!=null){
                CardConfigDTO.Config.Column column1 = config1.getColumn();
                if(column1==null){
                    config1.setColumn(config2.getColumn());
                }
            }
            if(config2.getFilter()!=null){
                CardConfigDTO.Config.Data filter1 = config1.getFilter();
                if(filter1==null){
                    config1.setFilter(config2.getFilter());
                }
            }
            if(config2.getOrder()!=null){
                CardConfigDTO.Config.Data order1 = config1.getOrder();
                if(order1 ==null){
                    config1.setOrder(config2.getOrder());
                }
            }
            return o1;
        }, LinkedHashMap::new));
        return new ArrayList<>(map.values());
    }


    /**
     * Merges like combine, except that when the earlier entry has no config the later entry
     * replaces it in the map instead of lending its config.
     */
    private List<CardConfigDTO> newCombine(List<TaskCardDTO> taskCardDTOList) {
        List<CardConfigDTO> configDTOS = taskCardDTOList.stream()
                .filter(o -> CollectionUtils.isNotEmpty(o.getCardConfig()))
                .flatMap(o->o.getCardConfig().stream())
                .collect(Collectors.toList());
        Map<String, CardConfigDTO> map = configDTOS.stream().collect(Collectors.toMap(CardConfigDTO::getAliasField, Function.identity(), (oldValue, newValue) -> {
            CardConfigDTO.Config oldValueConfig = oldValue.getConfig();
            CardConfigDTO.Config newValueConfig = newValue.getConfig();
            if(newValueConfig==null){
                return oldValue;
            }
            if(oldValueConfig==null){
                return newValue;
            }
            if(oldValueConfig.getLabel()==null&&newValueConfig.getLabel()!=null){
                oldValueConfig.setLabel(newValueConfig.getLabel());
            }
            if(oldValueConfig.getGroup()==null&&newValueConfig.getGroup()!=null){
                oldValueConfig.setGroup(newValueConfig.getGroup());
            }
            if(oldValueConfig.getColumn()==null&&newValueConfig.getColumn()!=null){
                oldValueConfig.setColumn(newValueConfig.getColumn());
            }
            if(oldValueConfig.getFilter()==null&&newValueConfig.getFilter()!=null){
                oldValueConfig.setFilter(newValueConfig.getFilter());
            }
            if(oldValueConfig.getOrder()==null&&newValueConfig.getOrder()!=null){
                oldValueConfig.setOrder(newValueConfig.getOrder());
            }
            return oldValue;
        }, LinkedHashMap::new));
        return new ArrayList<>(map.values());
    }

    private void adaptCardConfig(Map<String, List<CardColumn>> map, Map<Long, Object> dataFieldMap, TaskCardDTO e) {

        // The caller checks that this card has a data entry before calling, so dataField is not
        // null here.
        Map<String, Object> dataField = (Map<String, Object>) dataFieldMap.get(e.getBacklogId());
        List<Map<String, Object>> label = (List<Map<String, Object>>) dataField.get("label");
        Map<String, Object> group = (Map<String, Object>) dataField.get("group");
        List<Map<String, Object>> columns = (List<Map<String, Object>>) dataField.get("columns");
        Map<String,CardConfigDTO.Config.Label> labelMap = new HashMap<>();
        Map<String,Set<Object>> businessMessage = new HashMap<>();
        // For each label, businessMessage maps its code to a set holding its value; a later label
        // with the same code replaces the earlier set.
        if (label != null) {
            label.forEach(o -> {
                Object code1 = o.get("code");
                Object value1 = o.get("value");
                Set<Object> objects = new HashSet<>();
                objects.add(value1);
                businessMessage.put(String.valueOf(code1),objects);
            });
            // One Label per code, with the first winning on duplicates, marked effective "true";
            // the style is converted to the Style bean through a JSON round trip.
            labelMap.putAll(label
                    .stream().collect(Collectors.toMap(o -> String.valueOf(o.get("code")), o -> {
                        CardConfigDTO.Config.Label label1 = new CardConfigDTO.Config.Label();
                        label1.setAliasName(String.valueOf(o.get("name")));
                        label1.setDefaultEffective("true");
                        label1.setStyle(JSONUtil.toBean(JSONUtil.toJsonStr(o.get("style")), CardConfigDTO.Config.Label.Style.class));
                        return label1;
                    }, (o1, o2) -> o1)));
        }
        Map<String,CardConfigDTO.Config.Column> columnMap = new HashMap<>();
        // Every column entry adds its non-null value to the set for its key, so a code collects
        // both label and column values. Example: label status "open" plus column {status:
        // "closed"} gives status → {open, closed}.
        if (CollectionUtils.isNotEmpty(columns)) {
            for (Map<String, Object> column : columns) {
                for (Map.Entry<String, Object> entry : column.entrySet()) {
                    Set<Object> set = businessMessage.get(entry.getKey());
                    if(set==null){
                        set = new HashSet<>();
                    }
                    if(entry.getValue()!=null){
                        set.add(entry.getValue());
                    }
                    businessMessage.put(entry.getKey(),set);
                }
            }
        }
        // The column rules of this card's activity become Column configs keyed by code, with the
        // first winning on duplicates.
        List<CardColumn> cardColumns = map.get(e.getTmActivityId());
        if (CollectionUtils.isNotEmpty(cardColumns)) {
            columnMap.putAll(cardColumns
                    .stream().collect(Collectors.toMap(col -> col.getCode(), o -> {
                        CardColumn cardColumn = JSONUtil.toBean(JSONUtil.toJsonStr(o), CardColumn.class);
                        CardConfigDTO.Config.Column column1 = new CardConfigDTO.Config.Column();
                        column1.setValueType(cardColumn.getValueType());
                        column1.setAliasName( cardColumn.getName());
                        column1.setDefaultEffective("true");
                        return column1;
                    }, (o1, o2) -> o1)));
        }

        List<CardConfigDTO> cardConfigDTOS = new ArrayList<>();
        // The group entry is built first and removes its code's column and label from the maps, so
        // they are not emitted again in the entries below.
        if (group != null && !group.isEmpty()) {
            String code = String.valueOf(group.get("code"));
            String name = String.valueOf(group.get("name"));
            Object value = group.get("groupName");
            Set<Object> set = businessMessage.get(code);
            if(set==null){
                set = new LinkedHashSet<>();
            }
            if(value!=null){
                set.add(String.valueOf(value));
            }
            businessMessage.put(String.valueOf(code),set);
            CardConfigDTO configDTO = new CardConfigDTO();
            configDTO.setAliasField(code);
            CardConfigDTO.Config config = new CardConfigDTO.Config();
            configDTO.setConfig(config);
            config.setColumn(columnMap.remove(code));
            config.setLabel(labelMap.remove(code));
            CardConfigDTO.Config.Data group1 = new CardConfigDTO.Config.Data();
            group1.setDefaultEffective("true");
            group1.setAliasName(name);
            config.setGroup(group1);
            cardConfigDTOS.add(configDTO);
        }
        // Each label gets an entry with its label, a string filter marked normal, and an order;
        // the column is removed so it is not emitted again. A label sharing the group's code gets
        // no Label because the group step already removed it.
        if (label != null) {
            label.forEach(o -> {
                String code1 = String.valueOf(o.get("code"));
                String name1 = String.valueOf(o.get("name"));
                CardConfigDTO.Config.Column column1 = columnMap.remove(code1);
                CardConfigDTO configDTO1 = new CardConfigDTO();
                configDTO1.setAliasField(code1);
                CardConfigDTO.Config config1 = new CardConfigDTO.Config();
                configDTO1.setConfig(config1);
                config1.setLabel(labelMap.get(code1));
                config1.setColumn(column1);
                CardConfigDTO.Config.Data filter = new CardConfigDTO.Config.Data();
                filter.setDefaultEffective("true");
                filter.setAliasName(name1);
                filter.setDataType("string");
                filter.setNormal(true);
                config1.setFilter(filter);
                CardConfigDTO.Config.Data order = new CardConfigDTO.Config.Data();
                order.setDefaultEffective("true");
                order.setAliasName(name1);
                config1.setOrder(order);
                cardConfigDTOS.add(configDTO1);
            });
        }
        // Columns not claimed by the group or any label get entries that hold only the column.
        columnMap.forEach((k, v) -> {
            CardConfigDTO configDTO1 = new CardConfigDTO();
            configDTO1.setAliasField(k);
            CardConfigDTO.Config config1 = new CardConfigDTO.Config();
            configDTO1.setConfig(config1);
            config1.setColumn(v);
            cardConfigDTOS.add(configDTO1);
        });
        // The sets become string lists and empty sets are dropped; the map order is not defined
        // because the sets were kept in a HashMap.
        Map<String, List<String>> businessMessageStr = Maps.newHashMapWithExpectedSize(businessMessage.size());
        businessMessage.forEach((k,v)->{
            if(CollectionUtils.isNotEmpty(v)){
                businessMessageStr.put(k,v.stream().map(String::valueOf).collect(Collectors.toList()));
            }
        });
        e.setBusinessMessage(businessMessageStr);
        e.setCardConfig(cardConfigDTOS);
    }

    /**
     * 根据BP数据重构获取业务系统数据
     *
     * @param list
     * @param user
     * @param pageCode
     */
    public void addDataFieldsV2(List<TaskCardDTO> list, AuthoredUser user, String pageCode)  {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("km rule v2 process time");
        cn.hutool.json.JSONObject param = new cn.hutool.json.JSONObject();
        param.putIfAbsent("pageCode", pageCode);
        Set<String> codes = new HashSet<>();
        // The page code selects the key: task-card uses activity ids, project-card uses task ids,
        // and any other page code returns without changing the cards.
        if("task-card".equals(pageCode)){
            codes.addAll(list.stream().map(TaskCardDTO::getTmActivityId).collect(Collectors.toSet()));
        }else if("project-card".equals(pageCode)){
            codes.addAll(list.stream().map(TaskCardDTO::getTmTaskId).collect(Collectors.toSet()));
        }else {
            stopWatch.stop();
            return ;
        }
        // With no codes the remote call is skipped and the cards stay as they are.
        if(codes.isEmpty()){
            stopWatch.stop();
            return ;
        }
        param.putIfAbsent("codes",codes);
        //获取需要包含域的数据的规则
        Map<String, Object> taskCardOptimizeRules = themeMapService.postCardConfigByType(param);
        //stopWatch
        stopWatch.stop();
        log.info(" process time v2 get km rule data :{}", stopWatch.prettyPrint());
        try {
            log.info("【cardConfig-data: {}】", taskCardOptimizeRules);

            Object orderRule = taskCardOptimizeRules.get("orderRule");

            JSONArray orderRuleArray = JSONUtil.parseArray(orderRule);
            List<Map> orderRuleList = JSONUtil.toList(orderRuleArray, Map.class);
            // Order rules are keyed by taskCode, and the first rule wins on duplicates.
            Map<String, Object> orderMap = orderRuleList.stream().collect(Collectors.toMap(e -> e.get("taskCode").toString(), a -> a, (k1, k2) -> k1));
            list.forEach(e -> {
                if("task-card".equals(pageCode)){
                    if(taskCardOptimizeRules.get(e.getTmActivityId())!=null){
                        Object o2 = taskCardOptimizeRules.get(e.getTmActivityId());
                        // The code's entry is converted through JSON to a map of lists, and its
                        // "config" list becomes CardConfigDTO beans; cards without an entry keep
                        // their config.
                        Map<String, List> config = JSONUtil.toBean(JSONUtil.toJsonStr(o2), new TypeReference<Map<String, List>>() {
                        }, true);
                        if(config!=null){
                            e.setCardConfig(JSONUtil.toList(JSONUtil.parseArray(config.get("config")), CardConfigDTO.class));
                        }
                    }
                    e.setOrder(this.generateOrder(e.getTmActivityId(), orderMap));
                    // The source method is looked up by the card's code, so a code missing from
                    // the map gives null.
                    cn.hutool.json.JSONObject jsonObject = JSONUtil.parseObj(JSONUtil.toJsonStr(taskCardOptimizeRules.get("businessMessageSourceMethodMap")));
                    e.setBusinessMessageSourceMethod(jsonObject.getStr(e.getTmActivityId()));
                }else if("project-card".equals(pageCode)){
                    if(taskCardOptimizeRules.get(e.getTmTaskId())!=null){
                        Object o2 = taskCardOptimizeRules.get(e.getTmTaskId());
                        Map<String, List> config = JSONUtil.toBean(JSONUtil.toJsonStr(o2), new TypeReference<Map<String, List>>() {
                        }, true);
                        if(config!=null){
                            e.setCardConfig(JSONUtil.toList(JSONUtil.parseArray(config.get("config")), CardConfigDTO.class));
                        }
                    }
                    // Order is looked up by activity id even on project cards, while the config
                    // and source method use the task id.
                    e.setOrder(this.generateOrder(e.getTmActivityId(), orderMap));
                    cn.hutool.json.JSONObject jsonObject = JSONUtil.parseObj(JSONUtil.toJsonStr(taskCardOptimizeRules.get("businessMessageSourceMethodMap")));
                    e.setBusinessMessageSourceMethod(jsonObject.getStr(e.getTmTaskId()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map<String, Integer> generateOrder(String tmActivityId, Map<String, Object> orderMap) {
        Map<String, Integer> map = new HashMap<>();
        // Example: rule {taskCode: A, orderWeight: "5"} gives A the weight 5; an activity without
        // a rule gets 9999, and a weight that is not an integer throws NumberFormatException.
        Map<String, Object> orderData = (Map<String, Object>) orderMap.get(tmActivityId);
        //读默认配置
        map.put("taskOrderWeight", orderData==null?9999:Integer.parseInt(orderData.get("orderWeight").toString()));
        return map;
    }

    /**
     * Returns consecutive subList views; 450 items with size 200 give [0,200), [200,400) and
     * [400,450). The views share the source list, so it must not change structurally while they
     * are used.
     */
    private List<List<Map<String, Object>>> partition(List<Map<String, Object>> list, int size) {
        List<List<Map<String, Object>>> partitions = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            int end = Math.min(i + size, list.size());
            partitions.add(list.subList(i, end));
        }
        return partitions;
    }

    /**
     * 获取分组规则
     *
     * @param map
     * @return
     */
    private List<TaskDefCodeData> getGroupRuleList(Map<String, Object> map) {
        // Rules are read at groupRule.groupType.businessKey and converted to TaskDefCodeData.
        Object groupRule = map.get("groupRule");
        cn.hutool.json.JSONObject groupRuleJson = JSONUtil.parseObj(groupRule);
        Object groupType = groupRuleJson.get("groupType");
        cn.hutool.json.JSONObject groupTypeJson = JSONUtil.parseObj(groupType);
        JSONArray jsonArray = JSONUtil.parseArray(groupTypeJson.get("businessKey"));
        return JSONUtil.toList(jsonArray, TaskDefCodeData.class);
    }

    /**
     * 获取列配置规则
     *
     * @param map
     * @return
     */
    private List<CardColumn> getColumnRuleList(Map<String, Object> map) {
        // The columnRule array is converted to CardColumn beans.
        Object groupRule = map.get("columnRule");
        JSONArray columnArray = JSONUtil.parseArray(groupRule);
        return JSONUtil.toList(columnArray, CardColumn.class);
    }


    /**
     * 获取order配置
     *
     * @param map
     * @return
     */
    private List<Map> getOrderRuleList(Map<String, Object> map) {
        // The orderRule array is converted to raw maps that carry taskCode and orderWeight.
        Object orderRule = map.get("orderRule");
        JSONArray orderRuleArray = JSONUtil.parseArray(orderRule);
        return JSONUtil.toList(orderRuleArray, Map.class);
    }


    private Boolean checkTaskCodeQueryOrNot(List<String> taskCodes, String taskCode) {
        // A linear contains over a list that can hold duplicates.
        return taskCodes.contains(taskCode);
    }

    /**
     * 构建bk,backlog业务数据提取组装
     *
     * @param activityMap
     * @param bkContact
     * @return
     */
    private Map<String, Long> buildBkBacklogMap(Map<String, Object> activityMap, String bkContact, String dataName) {
        // For each task with bpmData, the rows under dataName are read; each row's non-null
        // segment values, joined by "$&", map to the task's backlogId. Example: segments [orderNo,
        // lineNo] and row {orderNo: "SO1", lineNo: "2"} give "SO1$&2".
        String[] list = bkContact.split("\\$&");
        List<Map<String, Object>> tasks = (List<Map<String, Object>>) activityMap.get("tasks");
        Map<String, Long> result = new HashMap<>();
        tasks.forEach(e -> {
            if (e.get("bpmData") != null) {
                // When bpmData lacks dataName, inParams is null and forEach throws
                // NullPointerException, which processData catches.
                Object inParams = ((Map<String, Object>) e.get("bpmData")).get(dataName);
                ((List<Map>) inParams).forEach(el -> {
                    List<String> bks = new ArrayList<>();
                    for (String s : list) {
                        // A missing segment is skipped, so the key gets shorter; values are cast
                        // to String and backlogId to Long, and a different type throws
                        // ClassCastException.
                        if(el.get(s)!=null){
                            bks.add((String) el.get(s));
                        }
                    }
                    String bk = Joiner.on("$&").join(bks);
                    // Equal keys from different tasks overwrite each other, so the last task wins.
                    result.put(bk, ((Long) e.get("backlogId")).longValue());
                });
            }
        });
        return result;
    }

    public void setBusinessMessageForProject(List<ProjectCardDTO> cardList, AuthoredUser user, String pageCode){
        // 业务信息源方式
        if(configService.existConfig("cardBusinessMessage")){
            // Runs only when the cardBusinessMessage config exists and only for non-real-time
            // cards, fetched in pages of 10. Example: 23 cards give 3 pages, [0,10), [10,20) and
            // [20,23).
            List<ProjectCardDTO> nonRealTimeCardList = cardList.stream().filter(card -> NON_REAL_TIME.equals(card.getBusinessMessageSourceMethod())).collect(Collectors.toList());
            int pageSize = 10;
            int totalPage = PageUtil.totalPage(nonRealTimeCardList.size(), pageSize);
            for (int i = 0; i < totalPage; i++) {
                List<ProjectCardDTO> cardListSub = CollUtil.sub(nonRealTimeCardList, i * pageSize, (i + 1) * pageSize);
                List<Long> backlogIdList = cardListSub.stream().map(ProjectCardDTO::getId).collect(Collectors.toList());
                Map<Long, Map<String, List<String>>> batchBusinessMessage = backlogAbstractUtil.getAndBuildBusinessMessage(backlogIdList, pageCode, user.getTenantId());
                cardListSub.forEach(card -> {
                    // Cards missing from the batch result get a null business message.
                    card.setBusinessMessage(batchBusinessMessage.get(card.getId()));
                });
            }
        }
    }

    public void setBusinessMessage(List<TaskCardDTO> cardList, AuthoredUser user, String pageCode){
        // 业务信息源方式
        if(configService.existConfig("cardBusinessMessage")){
            // Same paging as setBusinessMessageForProject, but keyed by backlog id.
            List<TaskCardDTO> nonRealTimeCardList = cardList.stream().filter(card -> NON_REAL_TIME.equals(card.getBusinessMessageSourceMethod())).collect(Collectors.toList());
            int pageSize = 10;
            int totalPage = PageUtil.totalPage(nonRealTimeCardList.size(), pageSize);
            for (int i = 0; i < totalPage; i++) {
                List<TaskCardDTO> cardListSub = CollUtil.sub(nonRealTimeCardList, i * pageSize, (i + 1) * pageSize);
                List<Long> backlogIdList = cardListSub.stream().map(TaskCardDTO::getBacklogId).collect(Collectors.toList());
                Map<Long, Map<String, List<String>>> batchBusinessMessage = backlogAbstractUtil.getAndBuildBusinessMessage(backlogIdList, pageCode, user.getTenantId());
                cardListSub.forEach(card -> {
                    card.setBusinessMessage(batchBusinessMessage.get(card.getBacklogId()));
                });
            }
        }
    }

    public void setBusinessMessage(TaskCardDTO taskCardDTO, AuthoredUser user, String pageCode){
        // 业务信息源方式
        if(!configService.existConfig("cardBusinessMessage")){
            return;
        }
        if(!NON_REAL_TIME.equals(taskCardDTO.getBusinessMessageSourceMethod())){
            return;
        }
        Map activityDataMap = null;
        // The backlog is loaded by id, and the rest runs only when it exists and has an activity
        // id.
        BacklogBO backlogBO = commonPtmTransformService.selectBacklogForCard(taskCardDTO.getBacklogId());
        if(backlogBO != null && backlogBO.getTmActivityId() != null){
            Object activityData = backlogActionCreateService.getEditActions(user, backlogBO.getId(), null);
            // Only a Map result is used; it is extended with the card, page and tenant keys before
            // the business message is built.
            if(activityData instanceof Map){
                activityDataMap = (Map)  activityData;
                activityDataMap.put("businessMessageSourceType","api");
                activityDataMap.put("cardId",taskCardDTO.getBacklogId());
                activityDataMap.put("pageCode",pageCode);
                activityDataMap.put("tmTaskId",backlogBO.getTmTaskId());
                activityDataMap.put("tmActivityId",backlogBO.getTmActivityId());
                activityDataMap.put("tenantId",user.getTenantId());
            }
        }
        if(activityDataMap != null){
            Map<String, Object> businessMessage = backlogAbstractUtil.getBusinessMessage(activityDataMap);
            BacklogCardField backlogCardField = backlogAbstractUtil.buildBacklogCardField(taskCardDTO.getBacklogId(), pageCode, user.getTenantId(), businessMessage);
            // Only the first value map is used, with each value list turned into strings; when
            // there are no values the card keeps its business message.
            if(CollectionUtils.isNotEmpty(backlogCardField.getValueList())){
                Map<String, List<String>> businessMessageMap = backlogCardField.getValueList().get(0).entrySet().stream().collect(Collectors
                        .toMap(Map.Entry::getKey, e -> e.getValue().stream().map(String::valueOf).collect(Collectors.toList())));
                taskCardDTO.setBusinessMessage(businessMessageMap);
            }
        }
    }

    //异步处理
    private void futureAssembly(List<Map<String, Object>> listData,
                                Map<Long, Object> dataFieldMap,
                                AuthoredUser user, List<String> taskCodeList,
                                List<TaskDefCodeData> groupRuleList,
                                List<Map<String,Object>> labelRuleList,
                                List<CardColumn> columnRuleList){
        // The batch size comes from config, defaulting to 200.
        int size = this.getConfigSize();

        // 并行流中写入,需同步
        List<CompletableFuture<Void>> completableFutureList = Collections.synchronizedList(new ArrayList<>(64));
        // Lists.partition returns views over listData and rejects a size that is not positive with
        // IllegalArgumentException.
        List<List<Map<String, Object>>> partition = Lists.partition(listData, size);
        // A pool of 32 threads is created for each call and shut down in the finally block.
        ExecutorService executor = Executors.newFixedThreadPool(32);
        try {
            // The auth context is read on the caller thread and set on each parallel-stream
            // worker, so the edit-actions call runs with the caller's context.
            AppAuthContext context = AppAuthContextHolder.getContext();
            partition.parallelStream().forEach(list ->{
                AppAuthContextHolder.setContext(context);
                Map<String, Object> editActions = backlogActionCreateService.getEditActions(user, list, false);
                // Returned tasks are filtered against taskCodeList and grouped by
                // "tmTaskId-tmActivityId", for example "T1-A1", so each group shares the ids
                // processData reads from its first task.
                Map<String, List<Map>> groupTasks = ((List<Map>) editActions.get("tasks")).stream()
                        .filter(el -> checkTaskCodeQueryOrNot(taskCodeList, el.get("tmActivityId").toString()))
                        .collect(Collectors.groupingBy(el -> el.get("tmTaskId")+"-"+el.get("tmActivityId")));

                List<CompletableFuture<Void>> tempFutures =  groupTasks.entrySet().stream()
                        .map(entry -> CompletableFuture.runAsync(JaRunnable.get(() -> processData(editActions.get("project"), entry.getValue(), dataFieldMap, user, groupRuleList, labelRuleList, columnRuleList)),executor))
                        .collect(Collectors.toList());
                // The list is synchronized because several parallel-stream workers add to it at
                // the same time.
                completableFutureList.addAll(tempFutures);
            });
            // forEach returns only after every partition has been handled, so the list is
            // complete; join then waits for all processData tasks, which log their own failures.
            CompletableFuture.allOf(completableFutureList.toArray(new CompletableFuture[0])).join();
        } finally {
            // shutdown lets queued tasks finish and accepts no new ones; it also runs when the
            // edit-actions step throws.
            executor.shutdown();
        }
    }

    private int getConfigSize() {
        // The config value is expected as a JSON array such as "[100]", giving a size of 100.
        String configSize = configService.getConfigByName(PARTITION_SIZE, false);
        int defaultSize = 200;
        try{
            if(configSize != null){
                cn.hutool.json.JSONArray jsonArray = JSONUtil.parseArray(configSize);
                defaultSize = Integer.parseInt(jsonArray.get(0).toString());
            }
        }catch(NumberFormatException e){
            log.error("【getConfigSize error:{} 】", e);
        }
        return defaultSize;
    }

}
