/*
 * Terminates ("办理终止") the data of one or more work items. It then records that termination and
 * carries it over to other work items whose cards share the same bk entries. Both execute paths
 * validate the extendParas, collect the page rows and their bk maps, and hand deletion to
 * deleteActivityBpmVariableActionExecutor. They then save a TerminateDataDTO and clear the
 * smart-data comparison and footprint of the current card. For every other card found for the same
 * bk list, a TerminateDataTask is queued on the async pool. Each task re-reads that card's page
 * definition and data, then submits a terminate action whose extendParas carry
 * TERMINATE_EXTEND_DATA_KEY, the key execute checks to take its cascaded branch.
 */
package com.drarenor.athena.atdm.action.executor;

import cn.hutool.core.lang.Tuple;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atdm.activity.service.BpmServiceInvokeType;
import com.drarenor.athena.atdm.atmc.CommonAtmcService;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.ActionExecuteReq;
import com.drarenor.athena.atdm.datasource.datasource.DataSourceSet;
import com.drarenor.athena.atdm.datasource.datasource.converter.DataSourceConverter;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.QueryResultSet;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import com.drarenor.athena.atdm.datasource.dto.DataSourceSetDTO;
import com.drarenor.athena.atdm.smartdata.CommonSmartDataService;
import com.drarenor.athena.atdm.terminateData.CommonTerminateDataService;
import com.drarenor.athena.atdm.terminateData.dto.TerminateDataDTO;
import com.drarenor.athena.atdm.uibot.CommonUiBotService;
import com.drarenor.athena.atdm.util.ActivityUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.galritor.agile.framework.core.util.reflect.bean.copy.JaBeanCopy;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

/**
 * Registered as the bean terminateDataExecutor with Order 100, and picked for the key returned by
 * supportKey.
 */
@Slf4j
@Order(100)
@Service("terminateDataExecutor")
public class TerminateDataExecutor extends TaskEngineActionExecutorBase{

    //刷comparisonData、刷footPrint
    @Autowired
    private CommonSmartDataService commonSmartDataService;
    /**
     * Looks up the work item cards that match a bk list; the result tells the current card apart
     * from other cards to cascade to.
     */
    @Autowired
    private CommonAtmcService atmcService;

    /**
     * Not called by this class directly; it is handed to each TerminateDataTask so the task can
     * fetch a page definition.
     */
    @Autowired
    private CommonUiBotService commonUiBotService;

    /**
     * Persists the termination record: one DTO on the single path, a list on the min-split path.
     */
    @Autowired
    private CommonTerminateDataService commonTerminateDataService;

    /**
     * Handed to each TerminateDataTask, which submits the rebuilt terminate action through it.
     */
    @Autowired
    private DataSubmissionService dataSubmissionService;

    /**
     * Does the actual removal of activity BPM variables; both execute paths call it before any
     * termination record is saved.
     */
    @Autowired
    private DeleteActivityBpmVariableActionExecutor deleteActivityBpmVariableActionExecutor;

    /**
     * Resolves the localized parts of the BusinessException messages thrown by getSubmitParas and
     * checkExtendParas.
     */
    @Autowired
    private MessageUtils messageUtils;

    /**
     * 异步服务线程池
     */
    @Autowired
    @Qualifier("asyncServiceExecutor")
    private ExecutorService executorService;

    /**
     * 存卡片bk信息的KEY (工作项自己bk)
     */
    private static final String TERMINATE_EXTEND_DATA_KEY = "uibot__terminateData_card_bk";
    /**
     * 时间相关：任务的终止时间
     */
    private static final String TERMINATE_EXTEND_TERMINATE_DATE_TIME = "uibot__terminateDateTime";
    /**
     * 存卡片bk信息的KEY (触发任务的bk)
     */
    private static final String TERMINATE_EXTEND_INITIATE_DATE_KEY = "uibot__terminateData_initiate_card_bk";

    /**
     * 终止数据中备注的字段
     */
    private static final String TERMINATE_EXTEND_TERMINATE_COMMENT = "uibot__terminateDate_comment";


    @Override
    public String supportKey() {
        // The UIBOT prefix plus the TerminateData invoke type's name; for example, a name of X
        // gives "UIBOT:X".
        return "UIBOT:"+ BpmServiceInvokeType.TerminateData.getName();
    }

    @Override
    public boolean hasActionMetadata() {
        return false;
    }


    /**
     * Runs in one of two modes, chosen by whether extendParas holds TERMINATE_EXTEND_DATA_KEY.
     * With the key, the call was built by a TerminateDataTask for a related card, and the bk list,
     * operator and time come from that task. Without it, a user terminates directly: the bk list
     * is parsed from the page data and related cards are looked up and cascaded.
     */
    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult, SubmitAction action, Map<String, Object> data)  {
        Map<String,Object>  extendParas = action.getExtendParas();
        // Guarantees the three required keys exist, though not that their values are non-null; a
        // null submitVariableName value fails on toString below.
        checkExtendParas(extendParas);
        // The single data map is wrapped in a list so it can go through getSubmitParas. That call
        // returns the rows found under submitVariableName, either one map or a collection of maps.
        List<Map<String,Object>> pageDataList = getSubmitParas(Lists.newArrayList(data),extendParas.get("submitVariableName").toString());

        List<Map> bkList = null;
        if(null != extendParas.get(TERMINATE_EXTEND_DATA_KEY)){
            Map cardBKInfo = (Map)extendParas.get(TERMINATE_EXTEND_DATA_KEY);
            // The card info placed here by TerminateDataTask.buildTerminateAction is the card map
            // returned by queryCardListByBk, which carries its own bkList.
            bkList = (List<Map>)cardBKInfo.get("bkList");
        }else {
            // dataKeys names the bk fields. For example, "no;seq" with a row {no:A, seq:1, qty:5}
            // gives the bk map {no:A, seq:1}.
            String dataKeys = extendParas.get("dataKeys").toString();
            String detailField = StrUtil.toStringOrNull(extendParas.get("detailField"));
            bkList = parseBK(dataKeys,detailField, pageDataList);
        }
        // If there are no page rows, each bk map is copied into a row under submitVariableName, so
        // the delete executor still gets the keys to terminate. The rebuilt rows also become the
        // page data saved in the record.
        if(CollectionUtils.isNotEmpty(pageDataList)){
            //如果界面终止有pageData，直接终止。
            deleteActivityBpmVariableActionExecutor.execute(executeContext, parentExecuteResult, action, data);
        }else {
            //无界面值直接终止
            pageDataList  = convertBkToPageData(bkList);
            Map newData = new HashMap<>();
            newData.put(extendParas.get("submitVariableName").toString(), pageDataList);
            deleteActivityBpmVariableActionExecutor.execute(executeContext, parentExecuteResult, action, newData);
        }

        //处理bk数据，将相关信息存入中台数据场景中
        if(null != extendParas.get(TERMINATE_EXTEND_DATA_KEY)){
            // Set by the originating task and possibly null. In that case buildToSaveTerminateData
            // falls back to the context's operate user or authored user.
            AuthoredUser operateAuthoredUser = (AuthoredUser) extendParas.get("operateAuthoredUser");
            Map cardBKInfo = (Map)extendParas.get(TERMINATE_EXTEND_DATA_KEY);
            // Cast without a check; the time is the originating termination's time, so every
            // cascaded record shares it.
            LocalDateTime terminateDateTime = (LocalDateTime) extendParas.get(TERMINATE_EXTEND_TERMINATE_DATE_TIME);
            String comment = extendParas.get(TERMINATE_EXTEND_TERMINATE_COMMENT) != null ? (String) extendParas.get(TERMINATE_EXTEND_TERMINATE_COMMENT) : "";
            TerminateDataDTO terminateData = buildToSaveTerminateData(executeContext, operateAuthoredUser, bkList, pageDataList, terminateDateTime, comment);
            terminateData.setActivityName(null != cardBKInfo.get("tmActivityName")?cardBKInfo.get("tmActivityName").toString():"");
            //处理终止数据中关联的触发数据
            Map initiateCardBKInfo = (Map)extendParas.get(TERMINATE_EXTEND_INITIATE_DATE_KEY);
            if(null != initiateCardBKInfo){
                terminateData.setInitiateActivityId(initiateCardBKInfo.get("workItemId").toString());
                terminateData.setInitiateActivityCode(initiateCardBKInfo.get("tmActivityId").toString());
                terminateData.setInitiateActivityName(null != initiateCardBKInfo.get("tmActivityName")?initiateCardBKInfo.get("tmActivityName").toString():"");
            }
            commonTerminateDataService.saveTerminateData(operateAuthoredUser, terminateData);
            //刷新卡片中数据及footPrint
            clearSmartDataFootprintAndComparisonData(executeContext.getTmActivityId(), operateAuthoredUser, executeContext.getBusinessUnit(), cardBKInfo);

        }else{

            // The query can return the current work item's own card and cards of other work items
            // that share the same bk entries.
            List<Map> cardBKInfoList = atmcService.queryCardListByBk("workitem",executeContext.getBacklogId(), bkList,true );
            Map cardBKInfo = Maps.newHashMap();
            List<Map> otherCardBKInfoList = new ArrayList<>();
            if(CollectionUtils.isNotEmpty(cardBKInfoList)) {
                for(Map tmpCardBKInfo:cardBKInfoList){
                    // The ids are compared as strings because the card's workItemId may not have
                    // the same type as the backlog id. If several cards match, the last one wins;
                    // every non-match is queued for cascading.
                    if(StringUtils.equals(String.valueOf(executeContext.getBacklogId()), String.valueOf(tmpCardBKInfo.get("workItemId")))){
                        cardBKInfo = tmpCardBKInfo;
                    }else{
                        otherCardBKInfoList.add(tmpCardBKInfo);
                    }
                }
            }

            AuthoredUser authoredUser = getOperateUser(executeContext);

            // One timestamp is used both for this record and for every async task, so the whole
            // cascade records the same termination time.
            LocalDateTime terminateDateTime = LocalDateTime.now();
            String comment = "";
            Map<String, Object> paras = action.getParas();
            if (MapUtils.isNotEmpty(paras)) {
                // The comment comes only from the action paras, unlike the cascaded branch where
                // it comes from extendParas.
                comment = paras.get("comment") != null ? (String) paras.get("comment") : "";
            }
            // Passing null lets the builder choose the operate user, or the authored user if there
            // is none.
            TerminateDataDTO terminateData = buildToSaveTerminateData(executeContext, null, bkList, pageDataList, terminateDateTime, comment);
            if(MapUtils.isNotEmpty(cardBKInfo)){
                terminateData.setActivityName(null != cardBKInfo.get("tmActivityName")?cardBKInfo.get("tmActivityName").toString():"");
            }

            commonTerminateDataService.saveTerminateData(authoredUser, terminateData);

            // If no card matched the current work item, there is nothing to clear, and
            // clearSmartDataFootprintAndComparisonData would skip an empty map anyway.
            if(MapUtils.isNotEmpty(cardBKInfo)){
                //刷新卡片中数据及footPrint
                clearSmartDataFootprintAndComparisonData(executeContext.getTmActivityId(),authoredUser,executeContext.getBusinessUnit(), cardBKInfo);
            }

            //刷新其他卡片的数据及footPrint
            if(CollectionUtils.isNotEmpty(otherCardBKInfoList)){
                // One async task is queued per other card; their failures are only logged and do
                // not affect this result.
                terminateOtherTaskDataAsync(executeContext, action, cardBKInfo, otherCardBKInfoList, terminateDateTime, comment);
            }

        }

        // Returns ok once the synchronous steps finish, whatever happens later in the queued
        // tasks.
        return ExecuteResult.ok();
    }

    /**
     * 执行，支持按拆分的办理终止
     * @param actionExecuteReq 执行请求对象
     * @return 默认处理成功
     */
    @Override
    public ExecuteResult execute(ActionExecuteReq actionExecuteReq) {
        // A min-split request carries data for many work items at once. A request that is not
        // min-split skips to super.execute at the end.
        SubmitExecuteContext submitExecuteContext = actionExecuteReq.getSubmitExecuteContext();
        if (submitExecuteContext.isMinSplit()) {
            // Keyed by work item id; each value is that work item's submitted data map.
            Map<Long, Map<String, Object>> workItemIdToData = ActivityUtils.getMinSplitWorkItemToData(actionExecuteReq);
            SubmitAction action = actionExecuteReq.getAction();

            Map<String, Object> extendParas = action.getExtendParas();
            checkExtendParas(extendParas);
            if (null != extendParas.get(TERMINATE_EXTEND_DATA_KEY)) {
                // 走单个循环处理（和非拆分逻辑一样）
                return super.execute(actionExecuteReq);
            }
            // Same config reads as the single path; checkExtendParas above ensures the keys are
            // present.
            String dataKeys = extendParas.get("dataKeys").toString();
            String detailField = StrUtil.toStringOrNull(extendParas.get("detailField"));
            String submitVariableName = extendParas.get("submitVariableName").toString();

            Map<Long, List<Map>> workItemIdToBk = Maps.newHashMapWithExpectedSize(workItemIdToData.size());

            Map<Long, List<Map<String, Object>>> workItemIdToPageData = Maps.newHashMapWithExpectedSize(workItemIdToData.size());

            // Page rows are stored only when non-empty, but a bk list, possibly empty, is stored
            // for every work item. Later, only items with page rows get card lookups and
            // termination records.
            workItemIdToData.forEach((k, v) -> {
                List<Map<String, Object>> pageDataList = getSubmitParas(Arrays.asList(v), submitVariableName);
                if (!pageDataList.isEmpty()) {
                    workItemIdToPageData.put(k, pageDataList);
                }
                workItemIdToBk.put(k, parseBK(dataKeys, detailField, pageDataList));
            });

            // The copy gets the rebuilt per-item data below, so the request passed in keeps its
            // original workItemIdToData.
            ActionExecuteReq cp = JaBeanCopy.cp(actionExecuteReq, ActionExecuteReq.class);
            //如果界面终止有pageData，直接终止。
            if (!workItemIdToPageData.isEmpty()) {
                // If any work item has page rows, the whole original request goes to the delete
                // executor unchanged.
                deleteActivityBpmVariableActionExecutor.execute(actionExecuteReq);
            } else {
                //无界面值直接终止
                Map<Long, Map<String, Object>> workItemIdToNewData = Maps.newHashMapWithExpectedSize(workItemIdToBk.size());
                // Each work item's bk maps are placed directly under submitVariableName as its new
                // data, without the row copy convertBkToPageData makes on the single path.
                workItemIdToBk.forEach((k, v) -> {
                    Map<String, Object> newData = Maps.newHashMapWithExpectedSize(1);
                    newData.put(submitVariableName, v);
                    workItemIdToNewData.put(k, newData);
                });
                cp.setWorkItemIdToData(workItemIdToNewData);
                deleteActivityBpmVariableActionExecutor.execute(cp);
            }

            //刷新卡片中的smartData数据源
            AuthoredUser authoredUser = getOperateUser(submitExecuteContext);
            // 保存数据结果
            List<TerminateDataDTO> terminateDataList = Lists.newArrayListWithExpectedSize(workItemIdToPageData.size());
            // 异步更新其他终止的工作项数据
            String comment = MapUtils.getString(action.getParas(),"comment","");
            // Each Tuple holds (workItemId, current card map, other cards list), read back by
            // index in the Tuple overload of terminateOtherTaskDataAsync.
            List<Tuple> otherCardList = Lists.newArrayList();
            // 当前终止的工作项
            Map<Long, Map<String, Object>> currentBkMap = Maps.newHashMapWithExpectedSize(workItemIdToPageData.size());
            LocalDateTime terminateDateTime = LocalDateTime.now();
            for (Map.Entry<Long, List<Map<String, Object>>> entry : workItemIdToPageData.entrySet()) {
                Long key = entry.getKey();
                // Each work item is looked up with its own id and its own bk list.
                List<Map> cardBKInfoList = atmcService.queryCardListByBk("workitem",key, workItemIdToBk.get(key),true);
                Map cardBKInfo = Maps.newHashMap();
                List<Map> otherCardBKInfoList = new ArrayList<>();
                if(CollectionUtils.isNotEmpty(cardBKInfoList)) {
                    for(Map tmpCardBKInfo:cardBKInfoList){
                        // Same string matching as the single path: the card whose workItemId
                        // equals this key is the current one, and the rest are cascaded.
                        if(StringUtils.equals(String.valueOf(key), String.valueOf(tmpCardBKInfo.get("workItemId")))){
                            cardBKInfo = tmpCardBKInfo;
                        }else{
                            otherCardBKInfoList.add(tmpCardBKInfo);
                        }
                    }
                }
                // Added even when there are no other cards; the async method skips tuples whose
                // list is empty.
                otherCardList.add(new Tuple(key, cardBKInfo, otherCardBKInfoList));
                // The work item id and operator are passed explicitly, since the context's backlog
                // id does not identify each split item.
                TerminateDataDTO terminateData = buildToSaveTerminateData(String.valueOf(key), submitExecuteContext.getTmActivityId(), authoredUser, workItemIdToBk.get(key), entry.getValue(), terminateDateTime, comment);
                if(MapUtils.isNotEmpty(cardBKInfo)){
                    terminateData.setActivityName(MapUtils.getString(cardBKInfo, "tmActivityName", ""));
                }
                terminateDataList.add(terminateData);
                // Only work items whose own card was found are refreshed below.
                if (!cardBKInfo.isEmpty()) {
                    currentBkMap.put(key, cardBKInfo);
                }
            }

            // 保存办理终止信息
            commonTerminateDataService.saveTerminateData(authoredUser, terminateDataList);
            // 刷新当前终止的工作数据
            if (!currentBkMap.isEmpty()) {
                currentBkMap.forEach((k, v) -> {
                    //刷新卡片中数据及footPrint
                    clearSmartDataFootprintAndComparisonData(submitExecuteContext.getTmActivityId(), authoredUser, submitExecuteContext.getBusinessUnit(), v);

                });
            }
            //异步刷新终止的其他工作项卡片的数据及footPrint
            terminateOtherTaskDataAsync(authoredUser, comment, submitExecuteContext.getTmActivityId(), otherCardList, terminateDateTime);

            return ExecuteResult.ok();
        }
        // Requests that are not min-split are handled by the base class.
        return super.execute(actionExecuteReq);
    }

    /**
     * 将bkList转化为pageDataList
     * @param bkList
     * @return
     */
    private List<Map<String,Object>> convertBkToPageData(List<Map> bkList){
        // Copies each raw bk map into a String-keyed row; for example, {no:A} becomes {"no":A}.
        // Values are not copied deeply, and an empty bkList gives an empty list.
        List<Map<String,Object>> pageDataList = new ArrayList<>();
        for(Map bkInfo:bkList){
            Map<String,Object> pageData = new HashMap<>();
            Set<Map.Entry> entries = bkInfo.entrySet();
            for(Map.Entry entry : entries){
                pageData.put(entry.getKey().toString(), entry.getValue());
            }
            pageDataList.add(pageData);
        }
        return pageDataList;
    }

    /**
     * 构建终止数据信息
     * @param workItemId
     * @param tmActivityId
     * @param authoredUser
     * @param bkList
     * @param pageDataList
     * @param terminateDateTime
     * @param comment
     * @return
     */
    private TerminateDataDTO buildToSaveTerminateData(String workItemId, String tmActivityId, AuthoredUser authoredUser, List<Map> bkList, List<Map<String,Object>> pageDataList, LocalDateTime terminateDateTime, String comment) {
        // Both authoredUser and pageDataList must be non-null: the user supplies tenant, id and
        // name, and the list's size is stored as pageDataSize.
        TerminateDataDTO terminateData = new TerminateDataDTO();
        terminateData.setTenantId(authoredUser.getTenantId());
        terminateData.setUserId(authoredUser.getUserId());
        terminateData.setUserName(authoredUser.getUserName());
        terminateData.setActivityId(workItemId);
        terminateData.setActivityCode(tmActivityId);
        terminateData.setTerminateTime(terminateDateTime);
        terminateData.setComment(comment);
        terminateData.setBkList(bkList);
        terminateData.setPageData(pageDataList);
        terminateData.setPageDataSize(pageDataList.size());
        return terminateData;
    }

    /**
     * 构建终止数据信息
     * @param executeContext
     * @param operatorAuthoredUser
     * @param bkList
     * @param pageDataList
     * @param terminateDateTime
     * @param comment
     * @return
     */
    private TerminateDataDTO buildToSaveTerminateData(SubmitExecuteContext executeContext, AuthoredUser operatorAuthoredUser, List<Map> bkList, List<Map<String, Object>> pageDataList, LocalDateTime terminateDateTime, String comment) {
        // Prefers the explicitly given operator, then getOperateUser's choice of operate user over
        // authored user.
        AuthoredUser authoredUser = null != operatorAuthoredUser? operatorAuthoredUser : getOperateUser(executeContext);
        return this.buildToSaveTerminateData(String.valueOf(executeContext.getBacklogId()), executeContext.getTmActivityId(), authoredUser, bkList, pageDataList, terminateDateTime, comment);
    }

    /**
     * 异步刷新其他终止工作项的数据
     * @param executeContext
     * @param cardBKInfo
     * @param cardBKInfoList
     */
    private void terminateOtherTaskDataAsync(SubmitExecuteContext executeContext, SubmitAction action, Map cardBKInfo, List<Map> cardBKInfoList, LocalDateTime terminateDateTime, String comment) {
        // The initiating info is a copy of the current card when one was found. Otherwise it is a
        // minimal map with workItemId and tmActivityId, the two keys the cascaded execute reads
        // with toString.
        Map initiateCardBKInfo = new HashMap();
        if (MapUtils.isNotEmpty(cardBKInfo)) {
            initiateCardBKInfo.putAll(cardBKInfo);
        }else {
            initiateCardBKInfo.put("workItemId", executeContext.getBacklogId());
            initiateCardBKInfo.put("tmActivityId", executeContext.getTmActivityId());
        }
        for (Map taskBKInfo : cardBKInfoList) {
            // The constructor captures the auth user and locale of the calling thread, so each
            // task must be created here on the request thread, not inside the pool.
            TerminateDataTask terminateDataTask = new TerminateDataTask(taskBKInfo, executeContext.getBacklogId(), commonUiBotService, dataSubmissionService);
            terminateDataTask.setInitiateTaskBKInfo(initiateCardBKInfo);
            // plusHours(0) gives a LocalDateTime equal to terminateDateTime.
            terminateDataTask.setTerminateDateTime(terminateDateTime.plusHours(0));
            terminateDataTask.setOperateAuthoredUser(getOperateUser(executeContext));
            terminateDataTask.setComment(comment);
            // The returned Future is dropped; run itself catches and logs any exception.
            executorService.submit(terminateDataTask);
        }
    }

    /**
     * 异步刷新其他终止工作项的数据
     * @param authoredUser
     * @param comment
     * @param tmActivityId
     * @param cardList
     */
    private void terminateOtherTaskDataAsync(AuthoredUser authoredUser, String comment, String tmActivityId, List<Tuple> cardList, LocalDateTime terminateDateTime) {
        // Each tuple becomes one group of tasks, all sharing the initiating info of that tuple's
        // work item.
        if (CollectionUtils.isNotEmpty(cardList)) {
            for (Tuple tuple : cardList) {
                // Index 2 is the other cards list, index 1 the current card, and index 0 the work
                // item id, in the order the tuple was built.
                List<Map> cardBKInfoList = tuple.get(2);
                if (CollectionUtils.isNotEmpty(cardBKInfoList)) {
                    Map cardBKInfo = tuple.get(1);
                    Long workItemId = tuple.get(0);
                    Map initiateCardBKInfo = new HashMap();
                    if (MapUtils.isNotEmpty(cardBKInfo)) {
                        initiateCardBKInfo.putAll(cardBKInfo);
                    }else {
                        // Stored as a String here, whereas the single-item overload stores the
                        // backlog id as it is.
                        initiateCardBKInfo.put("workItemId", String.valueOf(workItemId));
                        initiateCardBKInfo.put("tmActivityId", tmActivityId);
                    }
                    for (Map taskBKInfo : cardBKInfoList) {
                        TerminateDataTask terminateDataTask = new TerminateDataTask(taskBKInfo, workItemId, commonUiBotService, dataSubmissionService);
                        terminateDataTask.setInitiateTaskBKInfo(initiateCardBKInfo);
                        terminateDataTask.setTerminateDateTime(terminateDateTime.plusHours(0));
                        terminateDataTask.setOperateAuthoredUser(authoredUser);
                        terminateDataTask.setComment(comment);
                        executorService.submit(terminateDataTask);
                    }
                }
            }

        }
    }

    /**
     * 异步刷新其他终止的工作项的数据，包括卡片
     */
    protected static class TerminateDataTask implements Runnable {

        /**
         * 工作项bk信息
         */
        private Map taskBkInfo;
        /**
         * 初发事项工作项bk信息
         */
        @Getter
        @Setter
        private Map initiateTaskBKInfo;


        /**
         * Injected through the constructor because this static nested class cannot reach the
         * executor's autowired fields.
         */
        private CommonUiBotService commonUiBotService;
        private DataSubmissionService dataSubmissionService;

        /**
         * 当前请求租户信息
         */
        private AuthoredUser authoredUser;

        @Setter
        @Getter
        private AuthoredUser operateAuthoredUser;

        /**
         * Captured from LocaleContextHolder at construction and reinstated in run, so messages on
         * the pool thread use the requester's locale.
         */
        private Locale locale;

        /**
         * Used only to tag log lines with the work item that started the cascade.
         */
        private Long origWorkItemId;

        @Setter
        @Getter
        private String comment;

        @Setter
        private LocalDateTime terminateDateTime;

        /**
         * Must run on a thread whose AppAuthContextHolder context is set, since the authored user
         * is read from it here.
         */
        public TerminateDataTask(Map taskBkInfo, Long origWorkItemId, CommonUiBotService commonUiBotService, DataSubmissionService dataSubmissionService) {
            this.taskBkInfo = taskBkInfo;
            this.commonUiBotService = commonUiBotService;
            this.origWorkItemId = origWorkItemId;
            this.dataSubmissionService = dataSubmissionService;
            this.authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
            this.locale = LocaleContextHolder.getLocale();
        }

        @Override
        public void run() {
            //恢复发起线程的认证及语言信息
            AppAuthContextHolder.getContext().setAuthoredUser(this.authoredUser);
            // Auth and locale are restored before any work, so service calls act for the original
            // requester.
            LocaleContextHolder.setLocale(this.locale);

            try {
                // The card's workItemId must be a Long. Any other type throws a ClassCastException,
                // which is logged below.
                Long workItemId = (Long)taskBkInfo.get("workItemId");
                this.execute(workItemId);
            } catch (Exception ex) {
                // Any failure is logged and swallowed, including a missing key or a bad cast in
                // execute. Other queued tasks are not affected.
                log.error("terminateData-{}-{}, error: {}", origWorkItemId, taskBkInfo.get("workItemId"), ex);
            } finally {
                // Both contexts are cleared in finally because pool threads are reused, and stale
                // auth or locale would otherwise reach the next task.
                LocaleContextHolder.resetLocaleContext();
                AppAuthContextHolder.clearContext();
            }
        }

        /**
         * Fetches the related card's page definition, re-queries its current page data, builds a
         * terminate action marked as cascaded, and submits it. If the definition is incomplete, it
         * stops with only a warning.
         */
        private void execute(Long workItemId) {

            List bkList = (List<Map>)taskBkInfo.get("bkList");
            // Both tmProjectId and tmActivityId must be present; a missing one throws an exception
            // that run logs.
            String tmProjectId = taskBkInfo.get("tmProjectId").toString();
            String tmActivityId = taskBkInfo.get("tmActivityId").toString();

            log.info("terminateData-{}-{}-{}-{}-relative task.", origWorkItemId, workItemId, tmActivityId, tmProjectId);
            Map pageDefine = commonUiBotService.queryTerminateDataPageDefine(tmProjectId, tmActivityId, workItemId,bkList);
            // All three parts are needed: executeContext and dataSourceSet for the query, and at
            // least one submit action for the terminate step.
            if (null == pageDefine || null == pageDefine.get("executeContext") || null == pageDefine.get("dataSourceSet") || CollectionUtils.isEmpty((List<SubmitAction>)pageDefine.get("submitActions"))) {
                log.warn("terminateData-{}-{}-{}-{}'s pageDefine invalid", origWorkItemId, workItemId, tmActivityId, tmProjectId);
                return;
            }
            log.info("submitActions:{}",  JsonUtils.objectToString(pageDefine.get("submitActions")));
            ExecuteContext executeContext = parsePageDefineExecuteContext(pageDefine);
            // A JSON round trip turns the loosely typed map from the page definition into the DTO.
            DataSourceSetDTO dataSourceSet = JsonUtils.jsonToObject(JsonUtils.objectToString(pageDefine.get("dataSourceSet")), DataSourceSetDTO.class);
            Map<String, Object> parameter = null != pageDefine.get("parameter") ? JsonUtils.jsonToObject(JsonUtils.objectToString(pageDefine.get("parameter")), new TypeReference<Map<String,Object>>(){}):new HashMap<>();


            // Queries the related work item's own current data, not the rows submitted on the
            // originating work item.
            QueryResultSet queryResultSet = queryPageData(executeContext, dataSourceSet, parameter);

            SubmitAction terminateDataAction = buildTerminateAction(pageDefine);
            this.executeTerminateDataAction(terminateDataAction, queryResultSet.getPageData());

        }

        /**
         * 创建终止action
         *
         * @param pageDefine
         */
        private SubmitAction buildTerminateAction(Map pageDefine) {
            // submitActions is known to be non-empty from the check in execute, so taking the
            // first element is safe from an index error.
            SubmitAction terminateDataAction = this.parseTerminateAction((List<Map<String, Object>>)pageDefine.get("submitActions"));
            // As with the parsed ExecuteContext, the captured requester replaces the auth, and the
            // tenant is filled in only when blank.
            if (null != terminateDataAction.getExecuteContext()) {
                terminateDataAction.getExecuteContext().setAuthoredUser(this.authoredUser);
                if(StringUtils.isBlank(terminateDataAction.getExecuteContext().getTenantId())){
                    terminateDataAction.getExecuteContext().setTenantId(this.authoredUser.getTenantId());
                }
            }
            //存入终止信息
            terminateDataAction.getExtendParas().put(TERMINATE_EXTEND_DATA_KEY, taskBkInfo);
            terminateDataAction.getExtendParas().put(TERMINATE_EXTEND_INITIATE_DATE_KEY, initiateTaskBKInfo);
            terminateDataAction.getExtendParas().put(TERMINATE_EXTEND_TERMINATE_DATE_TIME, terminateDateTime);
            terminateDataAction.getExtendParas().put(TERMINATE_EXTEND_TERMINATE_COMMENT, comment);

            // May be null if the setter was never called; execute then falls back to the context's
            // user.
            terminateDataAction.getExtendParas().put("operateAuthoredUser", getOperateAuthoredUser());

            this.changeDispatchActionParas(terminateDataAction);

            return terminateDataAction;
        }

        /**
         * 修改调度动作参数信息
         * @param terminateDataAction
         */
        private void changeDispatchActionParas(SubmitAction terminateDataAction){
            // Actions without attach actions pass through unchanged.
            if(CollectionUtils.isEmpty(terminateDataAction.getAttachActions())){
                return ;
            }
            // Only dispatch attach actions with non-empty paras get performerType set to 999;
            // dispatch actions with null or empty paras are left alone.
            terminateDataAction.getAttachActions().stream()
                    .filter(attachAction -> isDispatchAction(attachAction))
                    .filter(attachAction -> MapUtils.isNotEmpty(attachAction.getParas()))
                    .forEach(attachAction -> attachAction.getParas().put("performerType", 999));

        }

        /**
         * 是否调度action
         * @param submitAction
         * @return
         */
        private boolean isDispatchAction(SubmitAction submitAction){

            // A dispatch action has category "TaskEngine" and a serviceId named "dispatch"; a null
            // action or serviceId counts as not dispatch.
            if(null != submitAction && null != submitAction.getServiceId()){
                return StringUtils.equals(submitAction.getCategory(), "TaskEngine")
                        && StringUtils.equals(submitAction.getServiceId().getName(), "dispatch");
            }
            return false;

        }

        /**
         * 取第一个action，作为办理终止终止的action（如果前端不配成第一个，则不对）
         * @param submitActions
         * @return
         */
        private SubmitAction parseTerminateAction(List<Map<String, Object>> submitActions) {
            // This mutates the map held in pageDefine before it is turned into a SubmitAction.
            Map<String, Object> submitAction = submitActions.get(0);
            this.removeActionField(submitAction);
            return JsonUtils.jsonToObject(JsonUtils.objectToString(submitAction), SubmitAction.class);
        }

        /**
         * 去掉action及其附属action中的action_LIST属性
         * @param action
         */
        private void removeActionField(Map<String, Object> action) {
            if (null != action) {
                // Strips action_LIST at every level, since the method recurses into each attach
                // action and their attach actions in turn.
                action.remove("action_LIST");
            }
            if (null != action && null != action.get("attachActions")) {
                List<Map<String, Object>> attachActions = (List<Map<String, Object>>)action.get("attachActions");
                for (Map<String, Object> attachAction : attachActions) {
                    removeActionField(attachAction);
                }
            }
        }

        /**
         * 解析PageDefine中的ExecuteContext，并设置前次的AUTH信息
         * @param pageDefine
         * @return
         */
        private ExecuteContext parsePageDefineExecuteContext(Map pageDefine) {
            // Uses the same JSON round trip as the data source, then replaces the auth with the
            // captured requester and fills the tenant from it only when blank.
            ExecuteContext executeContext = JsonUtils.jsonToObject(JsonUtils.objectToString(pageDefine.get("executeContext")), ExecuteContext.class);
            executeContext.setAuthoredUser(this.authoredUser);
            if(StringUtils.isBlank(executeContext.getTenantId())){
                executeContext.setTenantId(this.authoredUser.getTenantId());
            }
            return executeContext;
        }

        /**
         * 根据数据源定义查询页面要提交的数据
         */
        private QueryResultSet queryPageData(ExecuteContext executeContext, DataSourceSetDTO dataSourceSetDTO, Map<String, Object> parameter) {
            // A missing definition, or one the converter turns into null, gives an empty result
            // set instead of an error.
            if (dataSourceSetDTO == null) {
                return QueryResultSet.empty();
            }
            DataSourceSet dataSourceSet = DataSourceConverter.convert(dataSourceSetDTO);
            if (dataSourceSet == null) {
                return QueryResultSet.empty();
            }
            // Only the context and parameter are passed; the three remaining query arguments are
            // null.
            return dataSourceSet.query(executeContext, parameter, null, null, null);
        }

        /**
         * 执行办理终止数据
         * @param terminateDataAction
         * @param submitPageData
         */
        private void executeTerminateDataAction(SubmitAction terminateDataAction, Map submitPageData) {
            // The action's own ExecuteContext is used, which buildTerminateAction has already
            // bound to the requester.
            dataSubmissionService.submit(terminateDataAction.getExecuteContext(), terminateDataAction, submitPageData);
        }


    }

    /**
     * 清除卡片中的比对数据及footPrint
     * @param authoredUser
     * @param eocMap
     * @param cardBkInfo
     */
    private void clearSmartDataFootprintAndComparisonData(String tmActivityId, AuthoredUser authoredUser, Map<String, Object> eocMap, Map cardBkInfo) {

        // Clearing needs a card map, a backlogId and an entityName; if any is missing or blank,
        // the method returns quietly without clearing.
        if(MapUtils.isEmpty(cardBkInfo)){
            return ;
        }

        // A missing value becomes "", so it fails the blank check just below.
        String backlogId = Optional.ofNullable(cardBkInfo.get("backlogId")).map(value -> value.toString()).orElse("");
        String entityName = Optional.ofNullable(cardBkInfo.get("entityName")).map(value -> value.toString()).orElse("");
        if(StringUtils.isBlank(backlogId) || StringUtils.isBlank(entityName)){
            return;
        }
        List<Map> bkList = (List<Map>)cardBkInfo.get("bkList");
        // Comparison data is cleared first, then footprint data, both for the same backlog, entity
        // and bk list.
        commonSmartDataService.clearComparisonData(authoredUser, backlogId, tmActivityId, entityName, eocMap, bkList);
        commonSmartDataService.clearFootprintData(authoredUser, backlogId, tmActivityId, entityName, eocMap, bkList);
    }

    /**
     * 按key从pageData中取bk信息
     *
     * @param dataKeys
     * @param pageDataList
     * @return
     */
    private List<Map> parseBK(String dataKeys, String detailField, List<Map<String,Object>> pageDataList) {
        // commons-lang split drops empty tokens, so "a;;b" gives the keys [a, b].
        String[] dataKeyList = StringUtils.split(dataKeys, ';');
        List<Map> BKList = new ArrayList<>(pageDataList.size());
        List<Map<String,Object>> tmpPageDataList = pageDataList;
        // With detailField set, bk maps are built from the nested detail rows. For example, a row
        // {detail:[{a:1},{a:2}]} with key "a" gives the two bk maps {a:1} and {a:2}.
        if(StringUtils.isNotBlank(detailField)){
            tmpPageDataList = getSubmitParas(pageDataList,detailField);
        }
        for (Map<String,Object> pageData : tmpPageDataList) {
            Map BK = new HashMap<>();
            for (String key : dataKeyList) {
                // A key missing from the row is still put into the bk map, with a null value.
                BK.put(key, pageData.get(key));
            }
            BKList.add(BK);
        }
        return BKList;
    }

    private List<Map<String,Object>> getSubmitParas(List<Map<String, Object>> paramList,String field){

        // A blank field returns the given list itself, not a copy.
        if(StringUtils.isBlank(field)){
            return paramList;
        }
        log.info("TerminateDataExecutor.getSubmitParas:{}", JsonUtils.objectToString(paramList));
        List<Map<String,Object>> submitParas = Lists.newArrayList();
        for(Map<String, Object> param : paramList){
            Object paramValueObj = param.get(field);
            // A Map value adds one row and a Collection adds all its elements. Any other value,
            // null included, fails the whole call with a BusinessException.
            if(paramValueObj instanceof Map){
                submitParas.add((Map<String, Object>) paramValueObj);
            }else if(paramValueObj instanceof Collection){
                submitParas.addAll((List<Map<String, Object>>)paramValueObj);
            }else{
                // The message is built as localized prefix + field name + localized type-error
                // text.
                throw BusinessException.create(ErrorCodeEnum.NUM_500_0020.getErrCode(), messageUtils.getMessage("exception.submit.data2")+field+messageUtils.getMessage("exception.data.type.error"));
            }
        }
        return submitParas;
    }

    /**
     * 扩展参数检查
     *
     * @param extendParas
     */
    private void checkExtendParas(Map<String, Object> extendParas) {
        // processVariableName must be present even though this class never reads it.
        if (MapUtils.isEmpty(extendParas) || !extendParas.containsKey("dataKeys") || !extendParas.containsKey("processVariableName") || !extendParas.containsKey("submitVariableName")) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0030.getErrCode(), messageUtils.getMessage("exception.terminate.attachAction.lack.config"));
        }
    }

    private AuthoredUser getOperateUser(SubmitExecuteContext executeContext) {
        // The operate user takes precedence; the authored user is used only when no operate user
        // is set.
        return null != executeContext.getOperateAuthoredUser()?executeContext.getOperateAuthoredUser():executeContext.getAuthoredUser();
    }

}
