/*
 * Terminates a to-do item and records it. execute validates the action's extend parameters and
 * derives business-key maps, either from supplied card info or from the submitted page data. It
 * then passes the page rows to the activity-variable delete executor, saves a termination record,
 * and clears smart-data comparison and footprint data. When no card info is supplied, each related
 * work item found by the task-card query is handed to a TerminateDataTask on a thread pool. Each
 * task loads that item's page definition, queries its page data and submits its first submit
 * action, with extend parameters under the same keys that execute reads in its card-info branch.
 * Because the authored user and locale are bound to the thread, they are captured on the calling
 * thread and restored inside each task.
 */
package com.drarenor.athena.atdm.action;

import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atdm.action.gateway.AtmcService;
import com.drarenor.athena.atdm.action.gateway.UiBotService;
import com.drarenor.athena.atdm.activity.service.BpmServiceInvokeType;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.datasource.DataSourceSet;
import com.drarenor.athena.atdm.datasource.datasource.converter.DataSourceConverter;
import com.drarenor.athena.atdm.datasource.datasource.proxy.SmartDataService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.TerminateDataService;
import com.drarenor.athena.atdm.datasource.datasource.proxy.dto.TerminateDataDTO;
import com.drarenor.athena.atdm.datasource.domain.ExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.QueryResultSet;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import com.drarenor.athena.atdm.datasource.dto.DataSourceSetDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Service;

/**
 * 待办中心终止后新增事件
 *
 */
@Order(100)
@Service("terminateDataExecutor")
public class TerminateDataExecutor extends TaskEngineActionExecutorBase {
    private static final Logger log = LoggerFactory.getLogger(TerminateDataExecutor.class);

    @Autowired
    private SmartDataService smartDataService;

    @Autowired
    private AtmcService atmcService;

    @Autowired
    private UiBotService uiBotService;

    @Autowired
    private TerminateDataService terminateDataService;

    @Autowired
    private ActionExecuteService actionExecuteService;

    @Autowired
    private DeleteActivityBpmVariableActionExecutor deleteActivityBpmVariableActionExecutor;

    @Autowired
    private MessageUtils messageUtils;

    /**
     * Extend-parameter keys shared by execute and TerminateDataTask.buildTerminateAction. A
     * card-info map under the first key selects execute's card-info branch. The other keys carry
     * the initiating card, the termination time and the comment.
     */
    private static final String TERMINATE_EXTEND_DATA_KEY = "uibot__terminateData_card_bk";
    private static final String TERMINATE_EXTEND_TERMINATE_DATE_TIME = "uibot__terminateDateTime";
    private static final String TERMINATE_EXTEND_INITIATE_DATE_KEY = "uibot__terminateData_initiate_card_bk";
    private static final String TERMINATE_EXTEND_TERMINATE_COMMENT="uibot__terminateDate_comment";

    @Override
    public String supportKey() {
        // Registration key joining the UIBOT prefix with the name of the TerminateData invoke
        // type.
        return "UIBOT:" + BpmServiceInvokeType.TerminateData.getName();
    }

    @Override
    public boolean hasActionMetadata() {
        return false;
    }

    @Override
    public ExecuteResult execute(SubmitExecuteContext executeContext, ExecuteResult parentExecuteResult, SubmitAction action, Map<String, Object> data) {
        // checkExtendParas throws BusinessException unless this map holds dataKeys,
        // processVariableName and submitVariableName. submitVariableName is read with toString
        // below, so its value must also be non-null.
        Map<String, Object> extendParas = action.getExtendParas();

        //数据校验
        checkExtendParas(extendParas);

        //获取页面返回的数据
        List<Map<String, Object>> pageDataList = getSubmitParas(Lists.newArrayList(data), extendParas.get("submitVariableName").toString());

        // Business-key list, one map per page row (or per detail row). It is either taken as-is
        // from the supplied card info, or built by parseBK and then holds just the dataKeys
        // fields.
        List<Map> bkList = null;
        if (null != extendParas.get(TERMINATE_EXTEND_DATA_KEY)) {
            Map cardBKInfo = (Map) extendParas.get(TERMINATE_EXTEND_DATA_KEY);
            bkList = (List) cardBKInfo.get("bkList");
        } else {
            // dataKeys is a semicolon-separated list of field names, for example "orderNo;lineNo".
            String dataKeys = extendParas.get("dataKeys").toString();
            // Absent detailField yields null, and parseBK then reads the page rows directly
            // instead of their detail rows.
            String detailField = StrUtil.toStringOrNull(extendParas.get("detailField"));
            //解析提交前的主业务数据
            bkList = parseBK(dataKeys, detailField, pageDataList);
        }

        //待办中心一个Batch，有两种运行场景。
        //  1，Batch中包含几条子任务，在Batch下会有对应的子任务列表
        //  2，Batch中没有包含子任务，则通过页面数据进行参数埋点
        if(CollectionUtils.isNotEmpty(pageDataList)) { //如果Batch包含子任务
            //更新Activity变量信息
            deleteActivityBpmVariableActionExecutor.execute(executeContext, parentExecuteResult, action, data);
        } else {

            //如果参数为空则手动进行构造
            pageDataList = convertBkToPageData(bkList);

            // With no page rows, the rows rebuilt from bkList are wrapped under submitVariableName
            // so that the delete executor receives the same shape as a real submission.
            Map newData = new HashMap<>();
            newData.put(extendParas.get("submitVariableName").toString(), pageDataList);

            //更新Activity变量信息
            deleteActivityBpmVariableActionExecutor.execute(executeContext, parentExecuteResult, action, newData);
        }

        //如果BK存在，则删除对应状态和任务信息
        if (null != extendParas.get(TERMINATE_EXTEND_DATA_KEY)) {
            // In this branch the operating user, termination time and comment all come from extend
            // parameters set by TerminateDataTask, not from the context or action.paras.
            AuthoredUser operateAuthoredUser = (AuthoredUser) extendParas.get("operateAuthoredUser");

            Map cardBKInfo = (Map) extendParas.get(TERMINATE_EXTEND_DATA_KEY);

            //获取终止时间
            LocalDateTime terminateDateTime = (LocalDateTime) extendParas.get(TERMINATE_EXTEND_TERMINATE_DATE_TIME);

            // A missing comment is stored as an empty string.
            String comment = extendParas.get(TERMINATE_EXTEND_TERMINATE_COMMENT) != null ? (String) extendParas.get(TERMINATE_EXTEND_TERMINATE_COMMENT) : "";

            //终止任务信息保存
            TerminateDataDTO terminateData = buildToSaveTerminateData(executeContext, operateAuthoredUser, bkList, pageDataList,
                    terminateDateTime, comment);

            //任务名称
            terminateData.setActivityName(null != cardBKInfo.get("tmActivityName") ? cardBKInfo.get("tmActivityName").toString() : "");

            //发起任务
            Map initiateCardBKInfo = (Map) extendParas.get(TERMINATE_EXTEND_INITIATE_DATE_KEY);
            // The initiating card info is optional. When present, its workItemId and tmActivityId
            // must be non-null, or toString throws NullPointerException.
            if (null != initiateCardBKInfo) {
                terminateData.setInitiateActivityId(initiateCardBKInfo.get("workItemId").toString());
                terminateData.setInitiateActivityCode(initiateCardBKInfo.get("tmActivityId").toString());

                terminateData.setInitiateActivityName(null != initiateCardBKInfo.get("tmActivityName") ? initiateCardBKInfo.get("tmActivityName").toString() : "");
            }
            // The record is saved before smart data is cleared, so an exception from the save
            // stops execute before the clearing runs.
            terminateDataService.saveTerminateData(operateAuthoredUser, terminateData);

            //清除比对数据
            clearSmartDataFootprintAndComparisonData(executeContext.getTmActivityId(), operateAuthoredUser, executeContext.getBusinessUnit(), cardBKInfo);
        } else {
            //通过backlogId进行队找待办
            List<Map> cardBKInfoList = atmcService.queryCardListByBk("workitem", executeContext.getBacklogId(), bkList, true);
            // Starts empty, so when no returned card matches the backlog id, the activity name and
            // data clearing are skipped and every card counts as another task.
            Map cardBKInfo = Maps.newHashMap();
            List<Map> otherCardBKInfoList = new ArrayList<>();
            if (CollectionUtils.isNotEmpty(cardBKInfoList)) {
                for (Map tmpCardBKInfo : cardBKInfoList) {
                    // Both ids go through String.valueOf, so a Long backlog id 42 matches a card
                    // workItemId of 42 or "42".
                    if (StringUtils.equals(String.valueOf(executeContext.getBacklogId()), String.valueOf(tmpCardBKInfo.get("workItemId")))) {
                        // If several cards match, the last one seen is kept.
                        cardBKInfo = tmpCardBKInfo;
                    } else {
                        otherCardBKInfoList.add(tmpCardBKInfo);
                    }
                }
            }

            AuthoredUser authoredUser = getOperateUser(executeContext);

            //终止时间
            LocalDateTime terminateDateTime = LocalDateTime.now();

            //终止原因
            String comment = "";
            // Here the comment comes from action.paras. In the card-info branch it comes from
            // extend parameters instead.
            Map<String, Object> paras = action.getParas();
            if(MapUtils.isNotEmpty(paras)) {
                comment = paras.get("comment")!=null ? (String)paras.get("comment") : "";
            }

            // Passing null makes buildToSaveTerminateData resolve the user from the context
            // itself.
            TerminateDataDTO terminateData = buildToSaveTerminateData(executeContext, null, bkList, pageDataList,
                    terminateDateTime, comment);

            //任务名称
            if (MapUtils.isNotEmpty(cardBKInfo)) terminateData.setActivityName(null != cardBKInfo.get("tmActivityName") ? cardBKInfo.get("tmActivityName").toString() : "");
            terminateDataService.saveTerminateData(authoredUser, terminateData);

            //清除比对数据
            if (MapUtils.isNotEmpty(cardBKInfo)) clearSmartDataFootprintAndComparisonData(executeContext.getTmActivityId(), authoredUser, executeContext.getBusinessUnit(), cardBKInfo);

            // Only the non-matching cards are terminated, asynchronously. execute returns ok
            // without waiting for them, and their failures are only logged inside each task.
            if (CollectionUtils.isNotEmpty(otherCardBKInfoList)) {
                terminateOtherTaskDataAsync(executeContext, action, cardBKInfo, otherCardBKInfoList, terminateDateTime, comment);
            }
        }

        return ExecuteResult.ok();
    }

    /**
     * Copies each business-key map into a String-keyed map, for example {orderNo=A1} becomes
     * {"orderNo"=A1}. Keys go through toString, so a null key throws NullPointerException.
     */
    private List<Map<String, Object>> convertBkToPageData(List<Map> bkList) {
        List<Map<String, Object>> pageDataList = new ArrayList<>();
        for (Map bkInfo : bkList) {
            Map<String, Object> pageData = new HashMap<>();
            Set<Map.Entry> entries = bkInfo.entrySet();
            for (Map.Entry entry : entries) {
                pageData.put(entry.getKey().toString(), entry.getValue());
            }
            pageDataList.add(pageData);
        }
        return pageDataList;
    }

    /**
     * User resolution order is the passed operator, then the context's operate user, then its
     * authored user. pageDataList must be non-null because its size is stored.
     */
    private TerminateDataDTO buildToSaveTerminateData(SubmitExecuteContext executeContext, AuthoredUser operatorAuthoredUser, List<Map> bkList,
                                                      List<Map<String, Object>> pageDataList, LocalDateTime terminateDateTime, String comment) {
        AuthoredUser authoredUser = null != operatorAuthoredUser ? operatorAuthoredUser : getOperateUser(executeContext);

        //创建终止数据对象
        TerminateDataDTO terminateData = new TerminateDataDTO();
        terminateData.setTenantId(authoredUser.getTenantId());
        terminateData.setUserId(authoredUser.getUserId());
        terminateData.setUserName(authoredUser.getUserName());

        // The backlog id is stored as text, so a null id is stored as "null".
        terminateData.setActivityId(String.valueOf(executeContext.getBacklogId()));
        terminateData.setActivityCode(executeContext.getTmActivityId());

        terminateData.setTerminateTime(terminateDateTime);

        //终止原因
        terminateData.setComment(comment);

        terminateData.setBkList(bkList);
        terminateData.setPageData(pageDataList);
        terminateData.setPageDataSize(pageDataList.size());
        return terminateData;
    }

    private void terminateOtherTaskDataAsync(SubmitExecuteContext executeContext, SubmitAction action, Map cardBKInfo, List<Map> cardBKInfoList,
                                             LocalDateTime terminateDateTime, String comment) {
        // The pool is local to this call. Tasks are submitted and never awaited here.
        ExecutorService executorService = Executors.newCachedThreadPool();

        //原始任务的卡片信息
        Map initiateCardBKInfo = new HashMap();
        // The initiating card is a copy of the matched card or, when none matched, a minimal map
        // of backlog id and tmActivityId. Every task receives this same map instance.
        if (MapUtils.isNotEmpty(cardBKInfo)) {
            initiateCardBKInfo.putAll(cardBKInfo);
        } else {
            initiateCardBKInfo.put("workItemId", executeContext.getBacklogId());
            initiateCardBKInfo.put("tmActivityId", executeContext.getTmActivityId());
        }

        for (Map taskBKInfo : cardBKInfoList) {
            // The constructor runs on this thread, so it captures this request's authored user and
            // locale for later use on the pool thread.
            TerminateDataTask terminateDataTask = new TerminateDataTask(taskBKInfo, executeContext.getBacklogId(), uiBotService, actionExecuteService);

            terminateDataTask.setInitiateTaskBKInfo(initiateCardBKInfo);
            terminateDataTask.setTerminateDateTime(terminateDateTime.plusHours(0L));
            // Every task gets the same operate user, resolved from the context.
            terminateDataTask.setOperateAuthoredUser(getOperateUser(executeContext));
            terminateDataTask.setComment(comment);
            executorService.submit(terminateDataTask);
        }
    }


    /**
     * Only key presence is checked, so keys mapped to null pass.
     */
    private void checkExtendParas(Map<String, Object> extendParas) {
        if (MapUtils.isEmpty(extendParas)
                || !extendParas.containsKey("dataKeys")
                || !extendParas.containsKey("processVariableName")
                || !extendParas.containsKey("submitVariableName")) {
            throw BusinessException.create(ErrorCodeEnum.NUM_500_0030.getErrCode(), messageUtils.getMessage("exception.terminate.attachAction.lack.config"));
        }
    }

    /**
     * Clears comparison data first, then footprint data, for the card's backlog and entity. It
     * does nothing when the card info is empty or its backlogId or entityName is null or blank.
     */
    private void clearSmartDataFootprintAndComparisonData(String tmActivityId, AuthoredUser authoredUser, Map<String, String> eocMap, Map cardBkInfo) {
        if (MapUtils.isEmpty(cardBkInfo)) {
            return;
        }

        String backlogId = Optional.ofNullable(cardBkInfo.get("backlogId"))
                .map(value -> value.toString())
                .orElse("");

        String entityName = Optional.ofNullable(cardBkInfo.get("entityName"))
                .map(value -> value.toString())
                .orElse("");

        if (StringUtils.isBlank(backlogId) || StringUtils.isBlank(entityName)) {
            return;
        }

        List bkList = (List) cardBkInfo.get("bkList");
        smartDataService.clearComparisonData(authoredUser, backlogId, tmActivityId, entityName, eocMap, bkList);
        smartDataService.clearFootprintData(authoredUser, backlogId, tmActivityId, entityName, eocMap, bkList);
    }

    /**
     * For example, dataKeys "orderNo;qty" turns the row {orderNo=A1, qty=2, note=x} into
     * {orderNo=A1, qty=2}. A key absent from the row maps to null. With detailField set, the rows
     * are the detail rows flattened from every page row.
     */
    private List<Map> parseBK(String dataKeys, String detailField, List<Map<String, Object>> pageDataList) {
        // commons-lang split treats adjacent separators as one and drops empty tokens, so "a;;b"
        // gives [a, b].
        String[] dataKeyList = StringUtils.split(dataKeys, ';');

        List<Map> BKList = new ArrayList<>(pageDataList.size());
        List<Map<String, Object>> tmpPageDataList = pageDataList;
        if (StringUtils.isNotBlank(detailField)) {
            //如果有明细数据，则以明细数据为主
            tmpPageDataList = getSubmitParas(pageDataList, detailField);
        }

        for (Map<String, Object> pageData : tmpPageDataList) {
            Map BK = new HashMap();
            for (String key : dataKeyList) {
                BK.put(key, pageData.get(key));
            }
            BKList.add(BK);
        }

        return BKList;
    }

    /**
     * Flattens the field's value from each entry: a Map value adds one entry, a collection adds
     * all its elements, and any other value, null included, throws BusinessException. For example,
     * field "detail" over [{detail=[{a=1},{a=2}]}, {detail={a=3}}] gives three entries. A blank
     * field returns the input list itself.
     */
    private List<Map<String, Object>> getSubmitParas(List<Map<String, Object>> paramList, String field) {
        if (StringUtils.isBlank(field)) {
            return paramList;
        }

        //根据field获取提交数据,如果是Map,则加入列表;如果是集合,则全部加入;如果是其它类型，则抛出异常
        List<Map<String, Object>> submitParas = Lists.newArrayList();
        for (Map<String, Object> param : paramList) {
            Object paramValueObj = param.get(field);
            if (paramValueObj instanceof Map) {
                submitParas.add((Map) paramValueObj);
            } else if (paramValueObj instanceof Collection) {
                submitParas.addAll((List) paramValueObj);
            } else {

                throw BusinessException.create(ErrorCodeEnum.NUM_500_0020.getErrCode(), messageUtils.getMessage("exception.submit.data2") + field + messageUtils.getMessage("exception.data.type.error"));
            }
        }

        return submitParas;
    }

    private AuthoredUser getOperateUser(SubmitExecuteContext executeContext) {
        // Prefers the operate user and falls back to the authored user.
        return null != executeContext.getOperateAuthoredUser() ? executeContext.getOperateAuthoredUser() : executeContext.getAuthoredUser();
    }

    /**
     * 终止待办的任务处理
     */
    protected static class TerminateDataTask implements Runnable {
        private Map taskBkInfo;
        private Map initiateTaskBKInfo;
        private UiBotService uiBotService;
        private ActionExecuteService actionExecuteService;
        /**
         * Captured from the creating thread's auth context. It is then set into the
         * page-definition context and the submit action's context.
         */
        private AuthoredUser authoredUser;
        /**
         * Passed along under the "operateAuthoredUser" extend parameter, not used to run the task.
         */
        private AuthoredUser operateAuthoredUser;
        private Locale locale;
        /**
         * Used only in log messages, to tie each related task to the work item that started the
         * termination.
         */
        private Long origWorkItemId;

        private String comment;
        private LocalDateTime terminateDateTime;

        /**
         * Must be constructed on a thread whose auth context is set, because the authored user and
         * locale are read from the current thread here.
         */
        public TerminateDataTask(Map taskBkInfo, Long origWorkItemId, UiBotService uiBotService, ActionExecuteService actionExecuteService) {
            this.taskBkInfo = taskBkInfo;
            this.uiBotService = uiBotService;
            this.origWorkItemId = origWorkItemId;
            this.actionExecuteService = actionExecuteService;

            authoredUser = AppAuthContextHolder.getContext().getAuthoredUser();
            locale = LocaleContextHolder.getLocale();
        }


        public void run() {
            // Restores the captured user and locale on the pool thread, since both holders are
            // thread-bound.
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            LocaleContextHolder.setLocale(locale);

            try {
                // The cast assumes workItemId is stored as a Long; another type throws
                // ClassCastException, which is logged below.
                Long workItemId = (Long) taskBkInfo.get("workItemId");
                execute(workItemId);
            } catch (Exception ex) {
                // Exceptions never leave the task. A failure is only logged with the original and
                // related work item ids.
                log.error("terminateData-{}-{}, error: {}", origWorkItemId, taskBkInfo.get("workItemId"), ex);
            } finally {
                // Cleared in finally so the pool thread doesn't keep this task's user or locale
                // for later work.
                LocaleContextHolder.resetLocaleContext();
                AppAuthContextHolder.clearContext();
            }
        }

        private void execute(Long workItemId) {
            List bkList = (List) taskBkInfo.get("bkList");
            // tmProjectId and tmActivityId must be present in the card map. Otherwise toString
            // throws, and run logs the exception.
            String tmProjectId = taskBkInfo.get("tmProjectId").toString();
            String tmActivityId = taskBkInfo.get("tmActivityId").toString();
            log.info("terminateData-{}-{}-{}-{}-relative task.", origWorkItemId, workItemId, tmActivityId, tmProjectId);

            //获取页面定义信息
            Map pageDefine = uiBotService.queryTerminateDataPageDefine(tmProjectId, tmActivityId, workItemId, bkList);
            // Proceeds only when the page definition has executeContext, dataSourceSet and at
            // least one submit action. Otherwise the item is skipped with a warning.
            if (null != pageDefine && null != pageDefine.get("executeContext")
                    && null != pageDefine.get("dataSourceSet")
                    && !CollectionUtils.isEmpty((List) pageDefine.get("submitActions"))) {

                ExecuteContext executeContext = parsePageDefineExecuteContext(pageDefine);

                //数据源集合定义
                DataSourceSetDTO dataSourceSet = JsonUtils.jsonToObject(JsonUtils.objectToString(pageDefine.get("dataSourceSet")), DataSourceSetDTO.class);

                //参数定义
                Map<String, Object> parameter = null != pageDefine.get("parameter") ? JsonUtils.jsonToObject(JsonUtils.objectToString(pageDefine.get("parameter")), new TypeReference<Map<String, Object>>() {
                }) : new HashMap<>();

                //在pageDefine中获取页面数据
                QueryResultSet queryResultSet = queryPageData(executeContext, dataSourceSet, parameter);

                //构建提交action
                SubmitAction terminateDataAction = buildTerminateAction(pageDefine);

                // The queried page data becomes the submitted data for the action.
                executeTerminateDataAction(terminateDataAction, queryResultSet.getPageData());
            } else {
                log.warn("terminateData-{}-{}-{}-{}'s pageDefine invalid", origWorkItemId, workItemId, tmActivityId, tmProjectId);
            }
        }

        /**
         * 提交行为定义构建
         */
        private SubmitAction buildTerminateAction(Map pageDefine) {
            // Only the first submit action in the page definition is used.
            SubmitAction terminateDataAction = parseTerminateAction((List<Map<String, Object>>) pageDefine.get("submitActions"));

            // When the action has its own context, the captured user is set on it and a blank
            // tenant id is filled from that user.
            if (null != terminateDataAction.getExecuteContext()) {
                //缺少必要执行内容上下文内容
                terminateDataAction.getExecuteContext().setAuthoredUser(authoredUser);
                if (StringUtils.isBlank(terminateDataAction.getExecuteContext().getTenantId())) {
                    terminateDataAction.getExecuteContext().setTenantId(authoredUser.getTenantId());
                }
            }

            //原工作项的卡片信息
            terminateDataAction.getExtendParas().put(TERMINATE_EXTEND_DATA_KEY, taskBkInfo);

            //原始任务的卡片信息
            terminateDataAction.getExtendParas().put(TERMINATE_EXTEND_INITIATE_DATE_KEY, initiateTaskBKInfo);

            //终止时间
            terminateDataAction.getExtendParas().put(TERMINATE_EXTEND_TERMINATE_DATE_TIME, terminateDateTime);

            //注释
            terminateDataAction.getExtendParas().put(TERMINATE_EXTEND_TERMINATE_COMMENT, comment);

            // Carries the operate user set by the executor into execute's card-info branch.
            terminateDataAction.getExtendParas().put("operateAuthoredUser", getOperateAuthoredUser());

            //如果是转派操作，则将对应参数performerType改成999
            changeDispatchActionParas(terminateDataAction);

            return terminateDataAction;
        }

        /**
         * 如果是转派操作，则将对应参数performerType改成999
         */
        private void changeDispatchActionParas(SubmitAction terminateDataAction) {
            if (CollectionUtils.isEmpty(terminateDataAction.getAttachActions())) {
                return;
            }
            // Only dispatch attach actions with non-empty paras change. Any existing performerType
            // is overwritten with the integer 999.
            terminateDataAction.getAttachActions().stream()
                    .filter(attachAction -> isDispatchAction(attachAction))
                    .filter(attachAction -> MapUtils.isNotEmpty(attachAction.getParas()))
                    //强行修改附录参数
                    .forEach(attachAction -> attachAction.getParas().put("performerType", 999));
        }

        private boolean isDispatchAction(SubmitAction submitAction) {
            if (null == submitAction || null == submitAction.getServiceId()) {
                return false;
            }
            // A dispatch action has category "TaskEngine" and service id name "dispatch". A null
            // action or null service id is not a dispatch action.
            return StringUtils.equals(submitAction.getCategory(), "TaskEngine") && StringUtils.equals(submitAction.getServiceId().getName(), "dispatch");
        }

        /**
         * 通过页面定义的SubmitAction，进行提交
         */
        private SubmitAction parseTerminateAction(List<Map<String, Object>> submitActions) {
            //获取第一个，注意，这里不是校验重点，先简单处理
            Map<String, Object> submitAction = submitActions.get(0);

            //删除action_LIST字段
            removeActionField(submitAction);

            // Round-trips the cleaned map through JSON to build the SubmitAction.
            SubmitAction terminateDataAction = JsonUtils.jsonToObject(JsonUtils.objectToString(submitAction), SubmitAction.class);
            return terminateDataAction;
        }

        /**
         * Removes action_LIST from the action and, recursively, from every nested attach action,
         * mutating the page-definition maps in place.
         */
        private void removeActionField(Map<String, Object> action) {
            if (null != action) {
                action.remove("action_LIST");
            }

            if (null != action && null != action.get("attachActions")) {
                List<Map<String, Object>> attachActions = (List<Map<String, Object>>) action.get("attachActions");
                for (Map<String, Object> attachAction : attachActions) {
                    removeActionField(attachAction);
                }
            }
        }

        private ExecuteContext parsePageDefineExecuteContext(Map pageDefine) {
            // The page definition's context is converted through JSON, then given the captured
            // user and, if blank, that user's tenant id.
            ExecuteContext executeContext = JsonUtils.jsonToObject(JsonUtils.objectToString(pageDefine.get("executeContext")), ExecuteContext.class);
            executeContext.setAuthoredUser(authoredUser);
            if (StringUtils.isBlank(executeContext.getTenantId())) {
                executeContext.setTenantId(authoredUser.getTenantId());
            }
            return executeContext;
        }

        /**
         * 在pageDefine中获取页面数据
         */
        private QueryResultSet queryPageData(ExecuteContext executeContext, DataSourceSetDTO dataSourceSetDTO, Map<String, Object> parameter) {
            // Both a missing DTO and one the converter turns into null yield an empty result set.
            if (dataSourceSetDTO == null) {
                return QueryResultSet.empty();
            }
            DataSourceSet dataSourceSet = DataSourceConverter.convert(dataSourceSetDTO);
            if (dataSourceSet == null) {
                return QueryResultSet.empty();
            }
            return dataSourceSet.query(executeContext, parameter, null, null, null);
        }

        private void executeTerminateDataAction(SubmitAction terminateDataAction, Map submitPageData) {
            // Submits with the action's own execute context, which buildTerminateAction has filled
            // with user and tenant when one is present.
            actionExecuteService.submit(terminateDataAction.getExecuteContext(), terminateDataAction, submitPageData);
        }


        public Map getInitiateTaskBKInfo() {
            return initiateTaskBKInfo;
        }

        public void setInitiateTaskBKInfo(final Map initiateTaskBKInfo) {
            this.initiateTaskBKInfo = initiateTaskBKInfo;
        }

        public void setOperateAuthoredUser(final AuthoredUser operateAuthoredUser) {
            this.operateAuthoredUser = operateAuthoredUser;
        }

        public AuthoredUser getOperateAuthoredUser() {
            return operateAuthoredUser;
        }

        public void setComment(final String comment) {this.comment = comment;}

        public String getComment() { return this.comment; }

        public void setTerminateDateTime(final LocalDateTime terminateDateTime) {
            this.terminateDateTime = terminateDateTime;
        }
    }
}
