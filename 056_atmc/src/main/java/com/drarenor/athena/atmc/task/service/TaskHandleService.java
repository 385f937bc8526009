package com.drarenor.athena.atmc.task.service;

import cn.hutool.core.map.MapUtil;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.BaseResultDTO;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.application.dto.response.eoc.ProxyUserResp;
import com.drarenor.athena.atmc.application.service.query.commontype.CardPresentConfigQryService;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.QueryTaskVO;
import com.drarenor.athena.atmc.common.service.backlog.BacklogActionCreateService;
import com.drarenor.athena.atmc.common.util.ActivityUtils;
import com.drarenor.athena.atmc.common.util.ManualTaskUtil;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.aglie.AglieService;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmOperationDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.task.model.QueryTaskParameter;
import com.drarenor.athena.atmc.task.model.TaskDTO;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class TaskHandleService extends TaskHandleParentService {
    private static final Logger log = LoggerFactory.getLogger(TaskHandleService.class);
    @Autowired
    private ThemeMapService themeMapService;
    @Autowired
    private AglieService aglieService;
    
    @Autowired
    private BacklogActionCreateService backlogActionCreateService;
    
    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    @Autowired
    protected EocService eocService;

    @Autowired
    private CardPresentConfigQryService cardPresentConfigQryService;


    /**
     * Reads "tmSequence" as an Integer, so it can serve as a sort key extractor; it returns null
     * when the key is absent and throws ClassCastException when the value is not an Integer.
     */
    public static Integer comparingByTmSequence (Map<String, Object> map) {
        return (Integer) map.get("tmSequence");
    }

    /**
     * 计算任务的动态排序权重
     */
    private int calcTaskSortWeight (TaskDTO taskDTO) {
        // Importance 1 adds 9000 and emergency 1 adds 8000; getImportance() or getEmergency()
        // returning null throws NullPointerException. Example: importance 1, emergency 0, and
        // three activities whose first has exception true give 9000 + 0 + 30 = 9030.
        int weight = 0;

        // 重要度
        weight += taskDTO.getImportance().equals(1) ? 9000 : 0;
        // 紧急度
        weight += taskDTO.getEmergency().equals(1) ? 8000 : 0;

        // 第一条 activity 存在异常时，按 activity 数量增加任务权重
        List<Map<String, Object>> activityList = taskDTO.getActivities();
        // The cast to boolean unboxes, so a first activity without an "exception" entry throws
        // NullPointerException.
        if (!CollectionUtils.isEmpty(activityList) && (boolean) activityList.get(0).get("exception")) {
            weight += activityList.size() * 10;
        }

        return weight;
    }

    /**
     * 获取活动需要确认的信息
     */
    public void setCheckSummary (Map<String, Object> slowestActivityMap) {
        String tmTaskId = (String) slowestActivityMap.get("tmTaskId");
        String tmActivityId = (String) slowestActivityMap.get("id");
        // Unboxes into a primitive long, so a missing "taskId" throws NullPointerException, and a
        // non-Long value throws ClassCastException; backlogId below stays boxed and may be null.
        long taskId = (Long) slowestActivityMap.get("taskId");
        Long backlogId = (Long) slowestActivityMap.get("backlogId");

        // The result is used without a null check, so every later branch relies on this lookup
        // returning an activity definition.
        TmActivityResponseDTO themeActivity = themeMapService.getActivityAction(tmTaskId, tmActivityId, TmPageName.PROJECT_CARD_NAME.getValue());
        // 机制节点的职能建议/职能审批不设置摘要
        if (Objects.equals("MECHANISM", themeActivity.getPattern()) && Objects.equals("POSITIONSUGGESTION", themeActivity.getCategory())) {
            return;
        }
        if (Objects.equals("MECHANISM", themeActivity.getPattern()) && Objects.equals("POSITIONAPPROVAL", themeActivity.getCategory())) {
            return;
        }

        // 可待办
        boolean needCountData = true;

        // 存在操作时，取第一个操作的描述
        if (themeActivity.hasOperations()) {
            // Only the first configured operation's description is kept, under "operation".
            Optional<TmOperationDTO> tmOperationOption = themeActivity.getPages().getOperations().stream().findFirst();
            tmOperationOption.ifPresent(tmOperationDTO -> slowestActivityMap.put("operation", tmOperationDTO.getDescription()));
            needCountData = false;
        }

        if (themeActivity.hasCheckItems()) {
            setCheckItems(slowestActivityMap, themeActivity, taskId, tmTaskId, backlogId, tmActivityId);
            needCountData = false;
        }

        if (themeActivity.hasCountItems() || themeActivity.existSummaryFields()) {
            setSummaryLayout(slowestActivityMap, tmTaskId, tmActivityId, taskId, backlogId, themeActivity);
            needCountData = false;
        }

        if (needCountData) {
            setTodo(slowestActivityMap, taskId, tmTaskId, backlogId, tmActivityId);
        }

    }

    private void setCheckItems (Map<String, Object> slowestActivityMap, TmActivityResponseDTO themeActivity, long taskId, String tmTaskId, Long backlogId, String tmActivityId) {
        // 获取页面待确认的Items
        if(ManualTaskUtil.isManualTask(tmTaskId,tmActivityId)){return;}

        // getViewActions runs outside the try block, so its exceptions reach the caller instead of
        // being recorded under "error". A null backlogId selects the two-argument overload.
        Object activityData = null;
        if( null ==  backlogId){
            activityData = backlogActionCreateService.getViewActions(taskId,tmActivityId);
        }else{
            activityData = backlogActionCreateService.getViewActions(taskId,tmActivityId,backlogId.longValue());
        }

        try {
            // The response must be a map holding "size"; that value is combined with the
            // configured check items by ActivityUtils.getCheckItemsResult.
            BaseResultDTO<HashMap> actionResponse = aglieService.getTaskCardDataSize(tmTaskId, tmActivityId, activityData);

            HashMap data = actionResponse.getResponse();
            // 执行数据为空，终止
            if (data == null || data.size() == 0 || !data.containsKey("size")) {
                return;
            }

            List<Map<String, Object>> checkItems = ActivityUtils.getCheckItemsResult(themeActivity.getCheckItems(), data.get("size"));
            // An empty result leaves "checkItems" unset, so readers of the map must treat a
            // missing key as no items.
            if (checkItems.size() > 0) {
                slowestActivityMap.put("checkItems", checkItems);
            }
        } catch (Exception e) {
            // Errors from the remote call or from building the result are recorded as {"error":
            // message} under "error"; keys that were already written stay in the map.
            log.warn(e.getMessage(), e);

            Map<String, Object> error = new HashMap<>();
            error.put("error", e.getMessage());
            slowestActivityMap.put("error", error);
        }
    }
    
    /**
     * Differs from setCheckItems in the remote call (getProjectCardDataSize) and in needing a
     * "title" entry instead of check item configuration.
     */
    private void setTodo(Map<String, Object> slowestActivityMap, long taskId, String tmTaskId, Long backlogId, String tmActivityId) {
        // 获取页面待确认的resource
        Object activityData = null;
        if( null ==  backlogId){
            activityData = backlogActionCreateService.getViewActions(taskId,tmActivityId);
        }else{
            activityData = backlogActionCreateService.getViewActions(taskId,tmActivityId,backlogId.longValue());
        }
        try {
            BaseResultDTO<HashMap> actionResponse = aglieService.getProjectCardDataSize(tmTaskId, tmActivityId, activityData);

            HashMap data = actionResponse.getResponse();
            // 执行数据为空，终止
            if (data == null || data.size() == 0 || !data.containsKey("title")) {
                return;
            }
            List<Map<String, Object>> todo = new ArrayList<>();
            Map<String, Object> ci = new HashMap<>();
            // MessageFormat formats numeric arguments with the locale's number format. For
            // example, title "订单" with size 5 gives "订单5项", while a size of 1234 would show
            // grouping separators, as in "1,234".
            ci.put("item", MessageFormat.format("{0}{1}项", data.get("title"), data.get("size")));
            todo.add(ci);
            slowestActivityMap.put("todoItems",todo);
        } catch (Exception e) {
            log.warn(e.getMessage(), e);

            Map<String, Object> error = new HashMap<>();
            error.put("error", e.getMessage());
            slowestActivityMap.put("error", error);
        }
    }

    private void setSummaryLayout(Map<String, Object> slowestActivityMap, String tmTaskId, String tmActivityId, long taskId, Long backlogId, TmActivityResponseDTO themeActivity) {
        try {

            // This local is never assigned. Each branch below therefore sets hasGetUiBot to true,
            // and the cached-layout branch further down is never taken.
            String projectSummaryLayout = null;
            boolean hasGetUiBot = false;

            if (themeActivity.hasCountItems()) {
                hasGetUiBot = true;
            } else if (themeActivity.hasSummaryFields()) {
                // 缓存没取到值，计算摘要
                if (!themeActivity.isCardCache() || StringUtils.isEmpty(projectSummaryLayout)) {
                    hasGetUiBot = true;
                }
            } else if (!themeActivity.hasSummaryFields()) {
                hasGetUiBot = true;
            }

            // 执行uibot
            BaseResultDTO<Map<String, Object>> actionResponse = null;
            if (hasGetUiBot) {
                // 获取当前操作人之前操作的记录
                Object activityData = null;
                if( null ==  backlogId){
                    activityData = backlogActionCreateService.getViewActions(taskId,tmActivityId);
                }else{
                    activityData = backlogActionCreateService.getViewActions(taskId,tmActivityId,backlogId.longValue());
                }

                // Without "pageData" the method returns before writing anything, so neither
                // "summaryLayout" nor "countItems" is set.
                actionResponse = aglieService.getProjectCardData(tmTaskId, tmActivityId, taskId, activityData);

                // 执行数据为空，或数据中无表头数据，则终止
                if (actionResponse == null ||
                        actionResponse.getResponse() == null ||
                        !actionResponse.getResponse().containsKey("pageData") ) {
                    return;
                }
            }

            // 设置表头字段
            if (themeActivity.hasSummaryFields()) {
                // 存在表头配置使用缓存
                if (themeActivity.isCardCache() && !StringUtils.isEmpty(projectSummaryLayout)) {
                    slowestActivityMap.put("summaryLayout", JsonUtils.jsonToObject(projectSummaryLayout, new HashMap().getClass()));
                } else if (actionResponse != null) {
                    // The whole response map, including "pageData", becomes the summary layout.
                    slowestActivityMap.put("summaryLayout", actionResponse.getResponse());
                }
            }

            // 从数据中获取统计信息
            if (themeActivity.hasCountItems() && actionResponse != null) {
                // Only the value of the first entry that the pageData map's iteration yields is
                // counted; an empty or missing pageData leaves "countItems" unset.
                Map<String, Object> pageDataMap = (Map) actionResponse.getResponse().get("pageData");
                if (!MapUtils.isEmpty(pageDataMap)) {
                    Optional<Map.Entry<String, Object>> dataOption = pageDataMap.entrySet().stream().findFirst();
                    dataOption.ifPresent(pageData -> slowestActivityMap.put("countItems", ActivityUtils.getCountItemsResult(pageData.getValue(), true)));
                }
            }
        } catch (Exception e) {
            log.warn(e.getMessage(), e);

            Map<String, Object> error = new HashMap<>();
            error.put("error", e.getMessage());
            slowestActivityMap.put("error", error);
        }
    }

    /**
     * Delegates straight to PtmTransformService with the project card's task id.
     */
    public void increaseReadCount(Long taskId) {
        ptmTransformService.increaseProjectCardReadCount(taskId);
    }



    /*###########################获取待办摘要信息##############################*/


    /**
     * 获取活动的摘要信息
     */
    public Map setCheckSummaryAbstract (Map<String, Object> summaryMap) {
        // Values are read through Hutool's MapUtil, which converts types; unboxing projectId
        // throws NullPointerException when "taskId" is missing. backlogId is still cast directly,
        // and needHistoryInfo defaults to false.
        String tmTaskId = MapUtil.getStr(summaryMap, "tmTaskId");
        long projectId = MapUtil.getLong(summaryMap, "taskId");
        String tmActivityId = MapUtil.getStr(summaryMap, "id");
        Long backlogId = (Long) summaryMap.get("backlogId");
        boolean needHistoryInfo = MapUtil.getBool(summaryMap,"needHistoryInfo",Boolean.FALSE);

        TmActivityResponseDTO themeActivity = themeMapService.getActivityAction(tmTaskId, tmActivityId, TmPageName.PROJECT_CARD_NAME.getValue());

        // 机制节点的职能建议/职能审批不设置摘要
        if (Objects.equals("MECHANISM", themeActivity.getPattern()) && Objects.equals("POSITIONSUGGESTION", themeActivity.getCategory())) {
            // Mechanism nodes for position suggestion or approval return the input map untouched.
            return summaryMap;
        }
        if (Objects.equals("MECHANISM", themeActivity.getPattern()) && Objects.equals("POSITIONAPPROVAL", themeActivity.getCategory())) {
            return summaryMap;
        }

        // 可待办
        boolean needCountData = true;

        // 存在操作时，取第一个操作的描述
        if (themeActivity.hasOperations()) {
            Optional<TmOperationDTO> tmOperationDTOOptional = themeActivity.getPages().getOperations().stream().findFirst();
            tmOperationDTOOptional.ifPresent(tmOperationDTO -> summaryMap.put("operation", tmOperationDTO.getDescription()));
            needCountData = false;

        }

        if (themeActivity.hasCheckItems()) {
            setCheckItems(summaryMap, themeActivity, projectId, tmTaskId, backlogId, tmActivityId);
            needCountData = false;
        }

        if (themeActivity.hasCountItems() || themeActivity.existSummaryFields()) {
            // Unlike setCheckSummary, this path forwards needHistoryInfo so that the abstract call
            // can include history.
            setSummaryLayoutAbstract(summaryMap, tmTaskId, tmActivityId, projectId, backlogId, themeActivity, needHistoryInfo);
            needCountData = false;
        }

        if (needCountData) {
            setTodo(summaryMap, projectId, tmTaskId, backlogId, tmActivityId);
        }

        // Returns the same map instance it was given, now carrying the added keys.
        return summaryMap;
    }


    /**
     * 获取待办摘要数据
     */
    private void setSummaryLayoutAbstract(Map<String, Object> slowestActivityMap, String tmTaskId, String tmActivityId, long taskId
                                , Long backlogId, TmActivityResponseDTO themeActivity,boolean needHistoryInfo) {
        try {

            // As in setSummaryLayout, this local stays null, so the data call always happens and
            // the cache branch is skipped.
            String projectSummaryLayout = null;
            boolean hasGetUiBot = false;

            if (themeActivity.hasCountItems()) {
                hasGetUiBot = true;
            } else if (themeActivity.hasSummaryFields()) {
                // 缓存没取到值，计算摘要
                if (!themeActivity.isCardCache() || StringUtils.isEmpty(projectSummaryLayout)) {
                    hasGetUiBot = true;
                }
            } else if (!themeActivity.hasSummaryFields()) {
                hasGetUiBot = true;
            }

            // 执行摘要计算
            BaseResultDTO<Map<String, Object>> actionResponse = null;
            if (hasGetUiBot) {
                // 获取当前操作人之前操作的记录
                Object activityData;
                if (null ==  backlogId) {
                    activityData = backlogActionCreateService.getViewActions(taskId,tmActivityId);
                } else{
                    activityData = backlogActionCreateService.getViewActions(taskId,tmActivityId,backlogId.longValue()) ;
                }

                // The view-actions result is cast to a Map and mutated in place. A non-Map value,
                // or an unmodifiable one, throws inside the try and ends up under "error".
                Map activityDataMap = (Map) activityData;
                activityDataMap.put("needHistoryInfo",needHistoryInfo);

                // The abstract endpoint must answer with "summaryLayoutStr"; otherwise the method
                // returns early and also skips the card present configs at the end.
                actionResponse = aglieService.getProjectCardDataAbstract(tmTaskId, tmActivityId, taskId, activityDataMap);
                // 执行数据为空，或数据中无表头数据，则终止
                if (actionResponse == null ||
                        actionResponse.getResponse() == null ||
                        !actionResponse.getResponse().containsKey("summaryLayoutStr") ) {
                    return;
                }
            }

            // 设置表头字段
            if (themeActivity.hasSummaryFields()) {
                // 存在表头配置使用缓存
                if (themeActivity.isCardCache() && !StringUtils.isEmpty(projectSummaryLayout)) {
                    slowestActivityMap.put("summaryLayout", JsonUtils.jsonToObject(projectSummaryLayout, new HashMap().getClass()));
                } else if (actionResponse != null) {
                    // Stores only the "summaryLayoutStr" value, not the whole response as
                    // setSummaryLayout does.
                    slowestActivityMap.put("summaryLayout",actionResponse.getResponse().get("summaryLayoutStr"));
                }
            }

            // 从数据中获取统计信息
            if (themeActivity.hasCountItems() && null != actionResponse) {
                // "pageData" is optional in this response; when it is absent,
                // MapUtils.isEmpty(null) is true and "countItems" is left unset.
                Map<String, Object> pageDataMap = (Map) actionResponse.getResponse().get("pageData");
                if (!MapUtils.isEmpty(pageDataMap)) {
                    Optional<Map.Entry<String, Object>> dataOption = pageDataMap.entrySet().stream().findFirst();
                    dataOption.ifPresent( stringObjectEntry ->
                            slowestActivityMap.put("countItems", ActivityUtils.getCountItemsResult(stringObjectEntry.getValue(), true))
                    );
                }
            }

            // Runs only when the data call succeeded or was skipped, so an early return or
            // exception leaves the map without card present configs.
            cardPresentConfigQryService.setCardPresentConfigs(slowestActivityMap, TmPageName.PROJECT_CARD_NAME.getValue());

        } catch (Exception e) {
            log.warn(e.getMessage(), e);
            Map<String, Object> error = new HashMap<>();
            error.put("error", e.getMessage());
            slowestActivityMap.put("error", error);
        }
    }

    /**
     * Returns null for a missing user or a blank tenant id, and otherwise a list that may be
     * empty.
     */
    public List<Task> getTasksByTenantId(AuthoredUser user) {
        if (user == null || org.apache.commons.lang.StringUtils.isBlank(user.getTenantId())) {
            return null;
        }
        List<Task> tasks = new ArrayList<>();
        List<PtmProjectCard> ptmProjectCards = ptmProjectCardMapper.getProjectsByTenantId(user.getTenantId());
        if (!CollectionUtils.isEmpty(ptmProjectCards)) {
            if (CollectionUtils.isEmpty(tasks)) {
                tasks = new ArrayList<>();
            }
            for (PtmProjectCard ptmProjectCard : ptmProjectCards) {
                Task task = new Task();
                task.setName(ptmProjectCard.getProjectName());
                task.setTmTaskId(ptmProjectCard.getProjectCode());
                tasks.add(task);
            }
        }
        if (!CollectionUtils.isEmpty(tasks)) {
            // Removes later cards with an already seen project code and keeps the first
            // occurrence; for codes A, B, A the result is A, B. Null codes are deduplicated the
            // same way, since HashSet accepts null.
            Set<String> taskIds = Sets.newHashSetWithExpectedSize(tasks.size());
            ListIterator<Task> taskListIte = tasks.listIterator();
            while (taskListIte.hasNext()) {
                Task task = taskListIte.next();
                if (taskIds.contains(task.getTmTaskId())) {
                    taskListIte.remove();
                    continue;
                }
                taskIds.add(task.getTmTaskId());
            }
        }
        return tasks;
    }

    public List<QueryTaskVO> queryTasks(AuthoredUser user, QueryTaskParameter queryTaskParameter) {
        Map<String, Object> parameter = new HashMap<>();
        //得到委托人的userId
        List<ProxyUserResp> proxyUserResps = eocService.getProxyTargetUsers(user.getUserId(), user.getToken());
        if(!CollectionUtils.isEmpty(proxyUserResps)) {
            for (ProxyUserResp proxyUserResp : proxyUserResps) {
                queryTaskParameter.getPersonInCharges().add(proxyUserResp.getUserId());
            }
        }
        parameter.put("personInCharges", queryTaskParameter.getPersonInCharges());
        parameter.put("tenantId", user.getTenantId());
        parameter.put("tmTaskIds", queryTaskParameter.getTmTaskIds());
        List<QueryTaskVO> queryTaskList = new ArrayList<>();
        // Never returns null: an empty or null mapper result yields an empty list.
        List<QueryTaskVO> taskEngineTaskList = ptmProjectCardMapper.queryTask(parameter);
        if (!CollectionUtils.isEmpty(taskEngineTaskList)) {
            queryTaskList.addAll(taskEngineTaskList);
        }
        return queryTaskList;
    }
}
