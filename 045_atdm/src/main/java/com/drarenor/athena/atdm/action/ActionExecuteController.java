/*
 * Exposes HTTP endpoints that submit or execute task actions: one action, an open-task action, a
 * batch of return actions, merged batches across tasks, and a retry of a merged submission. Each
 * endpoint checks the incoming DTOs and builds or extends a SubmitExecuteContext from the HTTP
 * request. Actions without their own context inherit the parent's context, and a non-blank proxy
 * token is copied into AppAuthContextHolder. A per-list size limit applies unless activity
 * configuration exempts it. Work is then handed to ActionExecuteService, ManualTaskActionExecutor
 * or MergeActionExecuteService. The request DTOs are mutated in place along the way, so later
 * steps see earlier changes.
 */
package com.drarenor.athena.atdm.action;

import cn.hutool.core.lang.Tuple;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.ResponseEntityWrapper;
import com.drarenor.athena.atdm.action.gateway.AtmcService;
import com.drarenor.athena.atdm.action.impl.MergeActionExecuteService;
import com.drarenor.athena.atdm.activity.domain.MergeSubmitActionDTO;
import com.drarenor.athena.atdm.activity.domain.SubmitActionDTO;
import com.drarenor.athena.atdm.constant.ErrorCodeEnum;
import com.drarenor.athena.atdm.datasource.domain.ExecuteResult;
import com.drarenor.athena.atdm.datasource.domain.SubmitAction;
import com.drarenor.athena.atdm.datasource.domain.SubmitExecuteContext;
import com.drarenor.athena.atdm.datasource.domain.SubmitType;
import com.drarenor.athena.atdm.datasource.dto.DataSourceDTO;
import com.drarenor.athena.atdm.datasource.process.AttachmentDataSourceService;
import com.drarenor.athena.atdm.importstatistics.util.MessageUtil;
import com.drarenor.athena.atdm.log.LogRecordDTO;
import com.drarenor.athena.atdm.log.LogRecordEvent;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.eventbus.AsyncEventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atdm/v1/action/")
public class ActionExecuteController {

    private static final Logger log = LoggerFactory.getLogger(ActionExecuteController.class);

    @Autowired
    private AtmcService atmcService;

    @Autowired
    private StringRedisTemplate stringRedisTemplate;

    @Autowired
    private ActionExecuteService actionExecuteService;

    @Autowired
    private ManualTaskActionExecutor manualTaskActionExecutor;

    /**
     * Carries LogRecordEvent instances so that failed submissions are recorded without blocking
     * the request thread.
     */
    @Autowired
    private AsyncEventBus asyncEventBus;

    /**
     * Receives the merged-list endpoints, the single-element return case and retries.
     */
    @Autowired
    private MergeActionExecuteService mergeActionExecuteService;

    /**
     * 执行单个action提交
     *
     * @param submitAction
     * @return
     */
    @PostMapping(value = {"/submit/task", "/open/submit/task"}, produces = {"application/json;charset=UTF-8"})
    public ResponseEntity<?> executeAction(HttpServletRequest request, @RequestBody SubmitActionDTO submitAction) {
        // actionCheck must run first, because it fills in the execution context that the submit
        // below reads back from the action. Any exception is first posted as a log record through
        // logRecord and then rethrown unchanged, so the caller still sees the original failure.
        try {
            actionCheck(request, submitAction);
            //urlProc 预处理
            AttachmentDataSourceService.preprocessApiAttachment(Lists.newArrayList(submitAction));
            SubmitExecuteContext executeContext = submitAction.getAction().getExecuteContext();
            SubmitAction action = submitAction.getAction();
            Map<String, Object> data = submitAction.getData();
            log.info("actionExecuteService.submit start");
            ExecuteResult executeResult = actionExecuteService.submit(executeContext, action, data);
            return ResponseEntityWrapper.wrapperOk(executeResult);
        } catch (Exception e) {
            logRecord(request, submitAction);
            throw e;
        }
    }

    /**
     * Validates one DTO and prepares its context in place. Action and data must be non-null. A
     * missing context is created from the request; an existing one is extended with the request.
     * Attach actions without a context share the parent's object instead of getting a copy.
     * Finally the size rule is applied, and a BusinessException with a localized
     * "submit.task.size.overflow" message is thrown when any list in the data exceeds
     * MAX_COMMIT_SIZE.
     */
    private void actionCheck(HttpServletRequest request, SubmitActionDTO submitAction) {
        if (submitAction.getAction() == null) {
            throw new IllegalArgumentException("submitAction.action为null");
        }

        if (submitAction.getData() == null) {
            throw new IllegalArgumentException("submitAction.data为null");
        }

        SubmitExecuteContext executeContext = submitAction.getAction().getExecuteContext();
        if (executeContext == null) {
            executeContext = SubmitExecuteContext.createByHttpRequest(request);
            submitAction.getAction().setExecuteContext(executeContext);
        } else {
            executeContext.appendHttpRequest(request);
        }

        // The proxy token goes into the shared auth context only when it has text, so an empty
        // token never replaces one that is already set.
        if (StringUtils.hasText(executeContext.getProxyToken())) {
            AppAuthContextHolder.getContext().setProxyToken(executeContext.getProxyToken());
        }
        // The authorizing user is set on the parent context only, but attach actions that inherit
        // this same object see it as well.
        executeContext.setOperateAuthoredUser(submitAction.getOperateAuthoredUser());
        if (CollectionUtils.isNotEmpty(submitAction.getAction().getAttachActions())) {
            List<SubmitAction> attachActions = submitAction.getAction().getAttachActions();
            for (SubmitAction attachAction : attachActions) {
                SubmitExecuteContext attachActionExecuteContext = attachAction.getExecuteContext();

                if (attachActionExecuteContext == null) {
                    attachAction.setExecuteContext(executeContext);
                } else {
                    attachActionExecuteContext.appendHttpRequest(request);
                }

            }
        }
        //提交任务限制数量
        SubmitAction action = submitAction.getAction();
        if (action == null) {
            throw new IllegalArgumentException("submitAction.getAction()");
        }
        // validateSizeOrWhiteList works on lists, so the single DTO is wrapped in a one-element
        // list.
        List<SubmitActionDTO> list = new ArrayList<>();
        list.add(submitAction);
        // 提交任务的数据量总和不大于2000
        if (!validateSizeOrWhiteList(list)) {
            throw BusinessException.create(ErrorCodeEnum.BUSINESS_600_0003.getErrCode(),
                    MessageUtil.getMessageByLocale("submit.task.size.overflow", LocaleContextHolder.getLocale().toString()));
        }
    }
    /**
     * Largest allowed size of any single list value in a DTO's data map; a list of 2000 passes,
     * 2001 fails.
     */
    public final static Integer MAX_COMMIT_SIZE = 2000;

    /**
     * Configuration key passed to atmcService.operationConfig when deciding whether the size limit
     * applies.
     */
    public static final String WHITE_LIST = "submitActivityIdWhiteList";
    /**
     * 校验提交数量或者流程实例白名单
     * @param submitActions
     */
    private boolean validateSizeOrWhiteList(List<SubmitActionDTO> submitActions) {
        // 判断是否配置了白名单的流程实例；
        SubmitExecuteContext firstContext = submitActions.get(0).getAction().getExecuteContext();
        // Needs a non-empty list whose first element has a non-null action, since only that first
        // element's context is checked. When that context exists and operationConfig returns true
        // for its tmActivityId, the whole list skips the size check. Otherwise a DTO fails if any
        // value in its data map is a List larger than MAX_COMMIT_SIZE. For example, data {"rows":
        // 2001 items} fails, while {"rows": 2000 items, "name": "x"} passes. Non-list values and
        // DTOs with null data are ignored.
        if (firstContext != null && atmcService.operationConfig(
                firstContext.getTmActivityId(),0,WHITE_LIST)){
            return true;
        }

        // 校验提交的数据是否超限；
        return submitActions.stream().filter(e -> e.getData() != null) // 提交数据不能为空
                .noneMatch(e -> e.getData().values().stream()
                        .filter(List.class::isInstance)// 只过滤出来数组类型的
                        .map(el -> (List)el)
                        // 判断其中list的数据量是否超限
                        .anyMatch(el -> el.size() > MAX_COMMIT_SIZE));
    }

    /**
     * 开放任务执行获取
     *
     * @param submitAction
     * @return
     */
    @PostMapping(value = {"/execute", "/open/execute"}, produces = {"application/json;charset=UTF-8"})
    public ResponseEntity<?> executeOpenTaskWindowAction(HttpServletRequest request,
                                                         @RequestBody SubmitActionDTO submitAction) {
        // Performs the same checks and context setup as actionCheck, with three differences. A
        // newly created context also gets the action's businessUnit. No operateAuthoredUser is
        // set. No size limit is applied.
        if (submitAction.getAction() == null) {
            throw new IllegalArgumentException("submitAction.action为null");
        }

        if (submitAction.getData() == null) {
            throw new IllegalArgumentException("submitAction.data为null");
        }

        SubmitExecuteContext executeContext = submitAction.getAction().getExecuteContext();
        if (executeContext == null) {
            executeContext = SubmitExecuteContext.createByHttpRequest(request);
            executeContext.setBusinessUnit(submitAction.getAction().getBusinessUnit());
            submitAction.getAction().setExecuteContext(executeContext);
        } else {
            executeContext.appendHttpRequest(request);
        }

        if (StringUtils.hasText(executeContext.getProxyToken())) {
            AppAuthContextHolder.getContext().setProxyToken(executeContext.getProxyToken());
        }
        if (CollectionUtils.isNotEmpty(submitAction.getAction().getAttachActions())) {
            List<SubmitAction> attachActions = submitAction.getAction().getAttachActions();
            for (SubmitAction attachAction : attachActions) {
                SubmitExecuteContext attachActionExecuteContext = attachAction.getExecuteContext();

                if (attachActionExecuteContext == null) {
                    attachAction.setExecuteContext(executeContext);
                } else {
                    attachActionExecuteContext.appendHttpRequest(request);
                }

            }
        }

        // preExecute runs before doExecute on the same context and DTO, so anything it changes on
        // the action or data is visible to the execute call.
        preExecute(executeContext, submitAction);

        ExecuteResult executeResult = doExecute(executeContext, submitAction);
        return ResponseEntityWrapper.wrapperOk(executeResult);
    }

    private ExecuteResult doExecute(SubmitExecuteContext executeContext, SubmitActionDTO submitAction) {
        // Uses actionExecuteService.execute rather than submit, which is what separates this
        // endpoint from /submit/task.
        ExecuteResult executeResult = actionExecuteService.execute(executeContext, submitAction.getAction(), submitAction.getData());
        return executeResult;
    }

    private void preExecute(SubmitExecuteContext executeContext, SubmitActionDTO submitAction) {
        // Delegates to ManualTaskActionExecutor with the action and its data as sent by the
        // caller.
        manualTaskActionExecutor.preExecute(executeContext, submitAction.getAction(), submitAction.getData());
    }

    /**
     * 执行单个退回
     * @param request
     * @param submitActionList
     */
    @PostMapping(value = {"/submit/returnTask"}, produces = {"application/json;charset=UTF-8"})
    public ResponseEntity<?> executeReturnAction(HttpServletRequest request, @RequestBody List<SubmitActionDTO> submitActionList) throws Throwable {
        //集合为空
        List<ExecuteResult> resultList = null;
        // An empty or null list skips all work and returns an OK response wrapping null. A single
        // element is handed to the merge endpoint. For two or more elements, only the first is
        // checked with actionCheck, and later elements keep their contexts until
        // executeSubmitActionList processes them.
        if (CollectionUtils.isNotEmpty(submitActionList)) {
            //集合中仅一个元素
            SubmitActionDTO firstAction = submitActionList.get(0);
            if (submitActionList.size() == 1) {
                return executeMergeAction(request, submitActionList);
            }
            SubmitAction action = firstAction.getAction();
            //退回的校验规则
            actionCheck(request, firstAction);
            String category = action.getCategory();
            Map<String, Object> firstData = firstAction.getData();
            // Category "ESP" triggers a first pass that submits the first action once with the
            // list data of every DTO combined.
            boolean isFirstEspApi = "ESP".equals(category);
            //ESP API 封装
            if (isFirstEspApi) {
                SubmitType submitType = action.getSubmitType();
                // The data is deep-copied through a JSON round trip, so appending other DTOs' rows
                // below does not change the first DTO's own data map.
                Map<String, Object> cloneData = JsonUtils.jsonToObject(JsonUtils.objectToString(firstData), Map.class);
                String dataSourceName;
                if (submitType != null) {
                    dataSourceName = submitType.getSchema();
                } else {
                    // Without a submitType, the schema key is the first key of the first data map,
                    // so the result depends on that map's iteration order.
                    dataSourceName = firstData.keySet().toArray()[0].toString();
                }
                //将退回的 api 的body参数放入同一个list
                List<Object> params = (List<Object>) cloneData.get(dataSourceName);
                for (int i = 1; i < submitActionList.size(); i++) {
                    SubmitActionDTO submitActionDto = submitActionList.get(i);
                    Map<String, Object> data = submitActionDto.getData();
                    Object o = data.get(dataSourceName);
                    if (o instanceof List) {
                        params.addAll((Collection<?>) o);
                    }
                }
                //封装原先的action,未封装data
                SubmitAction submitAction = firstAction.getAction();
                List<SubmitAction> attachActions = submitAction.getAttachActions();
                DataSourceDTO checkCompleteAction = submitAction.getCheckCompleteAction();
                //对退回api的原先的action进行修改
                submitAction.setAttachActions(null);
                submitAction.setCheckCompleteAction(null);
                submitAction.setExecuteEventPost(true);
                actionExecuteService.submit(firstAction.getAction().getExecuteContext(), action, cloneData);
                //赋还原值
                submitAction.setAttachActions(attachActions);
                submitAction.setCheckCompleteAction(checkCompleteAction);
                submitAction.setExecuteEventPost(false);
            }
            //过滤出退回任务
            List<SubmitActionDTO> returnActionList = Lists.newArrayList();
            // This call also removes top-level return DTOs, and return attach actions, from
            // submitActionList. Every later step therefore works on the remaining tasks only.
            mergeReturnTaskAction(returnActionList, submitActionList);
            if (CollectionUtils.isEmpty(returnActionList)) {
                throw new IllegalArgumentException("actionId:task-return 不存在");
            }
            //同一个对象,放入索引0的bodyMap中
            Map<String, Object> param = Maps.newHashMapWithExpectedSize(1);
            SubmitActionDTO returnActionDto = returnActionList.get(0);
            // The first return action is deep-copied before actionParams and paras are cleared and
            // executeEventPost is set. The original DTO, which is also inside the list passed as
            // data, keeps its values.
            SubmitAction returnAction = JsonUtils.jsonToObject(JsonUtils.objectToString(returnActionDto.getAction()), SubmitAction.class);
            returnAction.setActionParams(null);
            returnAction.setParas(null);
            returnAction.setExecuteEventPost(true);
            // All collected return DTOs travel together in one submit under the
            // "ACTION_RETURN_PARAMS" key.
            param.put("ACTION_RETURN_PARAMS",returnActionList);
            actionExecuteService.submit(returnAction.getExecuteContext(), returnAction, param);
            //更新其他状态，多次更新,被执行过multi-task后的状态
            if (isFirstEspApi) {
                // After the ESP pass, every remaining action is marked with setExecuteAction(true)
                // before the per-task submissions run.
                for (SubmitActionDTO actionDTO : submitActionList) {
                    SubmitAction submitAction = actionDTO.getAction();
                    submitAction.setExecuteAction(true);
                }
            }
            Tuple tuple = executeSubmitActionList(request, submitActionList);
            // Only the third tuple element, the per-task results, is returned; backlogId and
            // tenantId are used only in the cross-backlog flow.
            resultList = (List<ExecuteResult>) tuple.get(2);
        }
        return ResponseEntityWrapper.wrapperOk(resultList);
    }

    /**
     * 过滤出退回任务
     * @param returnActionList
     * @param submitActionList
     */
    private void mergeReturnTaskAction(List<SubmitActionDTO> returnActionList, List<SubmitActionDTO> submitActionList) {
        // Moves items from submitActionList into returnActionList in list order. A top-level
        // action whose actionId is "task-return" is moved whole. For any other action, only the
        // first "task-return" attach action is detached. It is wrapped in a new DTO that reuses
        // the parent's data map and operateAuthoredUser, and any later return attach actions on
        // the same parent stay attached. The iterator remove calls need both lists to support
        // removal.
        Iterator<SubmitActionDTO> iterator = submitActionList.iterator();
        while (iterator.hasNext()) {
            SubmitActionDTO actionDTO = iterator.next();
            SubmitAction action = actionDTO.getAction();
            String actionId = action.getActionId();
            if ("task-return".equals(actionId)) {
                returnActionList.add(actionDTO);
                iterator.remove();
            } else {
                if (CollectionUtils.isNotEmpty(action.getAttachActions())) {
                    List<SubmitAction> attachActions = action.getAttachActions();
                    Iterator<SubmitAction> actionIterator = attachActions.iterator();
                    while (actionIterator.hasNext()) {
                        SubmitAction next = actionIterator.next();
                        if ("task-return".equals(next.getActionId())) {
                            SubmitActionDTO submitActionDTO = new SubmitActionDTO();
                            submitActionDTO.setAction(next);
                            submitActionDTO.setData(actionDTO.getData());
                            submitActionDTO.setOperateAuthoredUser(actionDTO.getOperateAuthoredUser());
                            returnActionList.add(submitActionDTO);
                            actionIterator.remove();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 执行任务提交单个
     * @param request
     * @param submitActionList
     * @return
     */
    private Tuple executeSubmitActionList(HttpServletRequest request, List<SubmitActionDTO> submitActionList) {
        // Submits each DTO in order and collects one result per DTO. The result's extendResult
        // holds only the context's backlogId. A DTO without a context gets one built from the
        // request. setExecuteContext then installs it on the action and passes it down to attach
        // actions that have none. The returned Tuple holds (backlogId, tenantId, results) for the
        // last DTO only. An empty list gives ("", "", empty list).
        List<ExecuteResult> resultList = new ArrayList<>();
        String backlogId = "";
        String tenantId = "";
        for (SubmitActionDTO submitActionDTO : submitActionList) {
            SubmitAction taskAction = submitActionDTO.getAction();
            //获取context
            SubmitExecuteContext executeContext = taskAction.getExecuteContext();
            if (executeContext == null) {
                executeContext = SubmitExecuteContext.createByHttpRequest(request);
            }
            //设置代理
            if (StringUtils.hasText(executeContext.getProxyToken())) {
                AppAuthContextHolder.getContext().setProxyToken(executeContext.getProxyToken());
            }
            executeContext.setOperateAuthoredUser(submitActionDTO.getOperateAuthoredUser());
            //设置action的context
            setExecuteContext(request, taskAction, executeContext);
            backlogId = String.valueOf(executeContext.getBacklogId());
            // A missing operateAuthoredUser gives an empty tenant id, which is used only in the
            // log key.
            tenantId = submitActionDTO.getOperateAuthoredUser() == null ? "" : submitActionDTO.getOperateAuthoredUser().getTenantId();
            //执行提交
            Map<String, Object> data = submitActionDTO.getData();
            LogDto logDto = new LogDto("执行所有合并数据的任务之外的action开始，backlogId：" + backlogId, tenantId + ";" + backlogId);
            log.info(logDto.toString());
            ExecuteResult executeResult = actionExecuteService.submit(executeContext, taskAction, data);
            LogDto logDtoEnd = new LogDto("执行所有合并数据的任务之外的action结束，backlogId：" + backlogId, tenantId + ";" + backlogId);
            log.info(logDtoEnd.toString());
            Map<String, Object> extendResult = new HashMap<>();
            extendResult.put("backlogId", executeContext.getBacklogId());
            executeResult.setExtendResult(extendResult);
            resultList.add(executeResult);
        }
        return new Tuple(backlogId, tenantId, resultList);
    }

    /**
     * 任务合并提交
     * @param request
     * @param submitActionList
     * @return
     * @throws Throwable
     */
    @PostMapping(value = {"/submit/mergeTask"}, produces = {"application/json;charset=UTF-8"})
    public ResponseEntity<?> executeMergeAction(HttpServletRequest request, @RequestBody List<SubmitActionDTO> submitActionList) throws Throwable {
        // Every DTO must have a non-null action, and the size limit covers every element. The
        // whitelist lookup, however, uses only the first element's context, so one exempt first
        // task exempts the whole list.
        if (CollectionUtils.isEmpty(submitActionList)) {
            throw new IllegalArgumentException("submitActionList为null或为空");
        }

        for (SubmitActionDTO submitActionDTO : submitActionList) {
            if (submitActionDTO.getAction() == null) {
                throw new IllegalArgumentException("submitActionList.action为null");
            }
        }
        // 提交任务的数据量总和不大于2000
        if (!validateSizeOrWhiteList(submitActionList)) {
            throw BusinessException.create(ErrorCodeEnum.BUSINESS_600_0003.getErrCode(),
                    MessageUtil.getMessageByLocale("submit.task.size.overflow", LocaleContextHolder.getLocale().toString()));
        }
        //urlProc 预处理
        AttachmentDataSourceService.preprocessApiAttachment(submitActionList);
        return mergeActionExecuteService.executeMergeActionWapper(request, submitActionList);
    }

    /**
     * 任务合并提交检查
     * @param request
     * @param submitActionList
     * @return
     * @throws Throwable
     */
    @PostMapping(value = {"/submit/mergeTaskCrossBk"}, produces = {"application/json;charset=UTF-8"})
    public ResponseEntity<?> executeMergeActionCrossBk(HttpServletRequest request, @RequestBody List<SubmitActionDTO> submitActionList) throws Throwable {
        // Validates the list in the same way as /submit/mergeTask, then picks a path. If
        // operationConfig is true for the key MERGE_WHITE_LIST + "_" + tmActivityId of the first
        // context, the list goes to MergeActionExecuteService. Otherwise the inline flow below
        // runs: it collects actions that support merged data, submits every task, and then submits
        // one representative per merge actionId.
        if (CollectionUtils.isEmpty(submitActionList)) {
            throw new IllegalArgumentException("submitActionList为null或为空");
        }

        for (SubmitActionDTO submitActionDTO : submitActionList) {
            if (submitActionDTO.getAction() == null) {
                throw new IllegalArgumentException("submitActionList.action为null");
            }
        }
        // 提交任务的数据量总和不大于2000
        if (!validateSizeOrWhiteList(submitActionList)) {
            throw BusinessException.create(ErrorCodeEnum.BUSINESS_600_0003.getErrCode(),
                    MessageUtil.getMessageByLocale("submit.task.size.overflow", LocaleContextHolder.getLocale().toString()));
        }

        // 新逻辑合并任务执行；

        // 判断是否配置了白名单的流程实例；
        SubmitExecuteContext firstContext = submitActionList.get(0).getAction().getExecuteContext();
        if (firstContext != null && atmcService.operationConfig(MERGE_WHITE_LIST + "_"+firstContext.getTmActivityId(),0,MERGE_WHITE_LIST)) {
            LogDto logDto = new LogDto("执行支持跨BK的合并任务新逻辑");
            log.info(logDto.toString());
            return mergeActionExecuteService.executeMergeActionWapper(request, submitActionList);
        }

        //旧逻辑
        log.info("start to deal find support submit merge data action start");
        List<SubmitAction> mergeDataActions = new ArrayList<>();
        for (SubmitActionDTO submitActionDTO : submitActionList) {
            SubmitAction taskAction = submitActionDTO.getAction();
            //找到当前action和attachActions中，支持合并数据并且不被合并逻辑处理的action
            findSupportSubmitMergeDataActions(mergeDataActions, taskAction);
        }
        log.info("start to deal find support submit merge data action end");
        //根据actionId分组，不同类型的action只取第一条（仅将第一条的数据设置给同一类型的后续action）
        Collection<SubmitAction> needExecuteMergeActions = initSubmitMergeDataActions(mergeDataActions);
        log.info("init submit merge data action end");
        Tuple tuple = executeSubmitActionList(request, submitActionList);
        String backlogId = (String) tuple.get(0);
        String tenantId = (String) tuple.get(1);
        log.info("execute non-merge action  end");
        LogDto logDto = new LogDto("执行所有支持跨BK的合并数据的任务action开始，backlogId："+backlogId, tenantId + ";" + backlogId);
        log.info(logDto.toString());
        //执行合并的逻辑
        executeMergeAction(submitActionList.get(0), needExecuteMergeActions);
        log.info("execute merge action  end");
        LogDto logDtoEnd = new LogDto("执行所有支持跨BK的合并数据的任务action结束，backlogId："+backlogId, tenantId + ";" + backlogId);
        log.info(logDtoEnd.toString());
        return ResponseEntityWrapper.wrapperOk(tuple.get(2));
    }

    /**
     * 重试执行合并提交
     * @param request
     * @param mergeSubmitAction
     * @return
     * @throws Throwable
     */
    @PostMapping(value = {"/submit/mergeTaskRetry"}, produces = {"application/json;charset=UTF-8"})
    public ResponseEntity<?> executeMergeActionRetry(HttpServletRequest request, @RequestBody MergeSubmitActionDTO mergeSubmitAction) throws Throwable {
        // A failed retry is logged through MergeActionExecuteService.logRecord, and the original
        // Throwable is then rethrown.
        try {
            return mergeActionExecuteService.executeMergeAction(request, mergeSubmitAction);
        } catch (Throwable e) {
            mergeActionExecuteService.logRecord(request,mergeSubmitAction);
            throw e;
        }
    }

    /**
     * Walks the action tree recursively. An action without a context takes its parent's context
     * object, which is then shared. An action with its own context has the request appended, and
     * that context becomes the parent for its children. Example: parent P with its own context,
     * and child C without one, means C gets P's object.
     */
    private void setExecuteContext(HttpServletRequest request, SubmitAction taskAction, SubmitExecuteContext parentExecuteContext) {
        SubmitExecuteContext executeContext = taskAction.getExecuteContext();
        if (executeContext == null) {
            executeContext = parentExecuteContext;
            taskAction.setExecuteContext(parentExecuteContext);
        } else {
            executeContext.appendHttpRequest(request);
        }
        if (CollectionUtils.isNotEmpty(taskAction.getAttachActions())) {
            List<SubmitAction> attachActions = taskAction.getAttachActions();
            for (SubmitAction attachAction : attachActions) {
                setExecuteContext(request, attachAction, executeContext);
            }
        }
    }

    /**
     * 修整属于同种actionId的list集合，getMergeDataAction
     * @param mergeDataActions
     * @return
     */
    private Collection<SubmitAction> initSubmitMergeDataActions(List<SubmitAction> mergeDataActions) {
        // An empty or null input is returned as it is. Otherwise the LinkedHashMap keeps the first
        // action per actionId in first-seen order, and every action, including that first one,
        // points to it as its mergeDataAction. Example: [A1(x), B1(y), A2(x)] returns [A1, B1],
        // and A2 points to A1.
        if (CollectionUtils.isEmpty(mergeDataActions)) {
            return mergeDataActions;
        }
        Map<String, SubmitAction> firstActions = new LinkedHashMap<>();
        for (SubmitAction submitAction : mergeDataActions) {
            if (!firstActions.containsKey(submitAction.getActionId())) {
                firstActions.put(submitAction.getActionId(), submitAction);
            }
            submitAction.setMergeDataAction(firstActions.get(submitAction.getActionId()));
        }
        return firstActions.values();
    }

    /**
     * 找到当前action和attachActions中，支持合并数据并且不被合并逻辑处理的action
     * @param list
     * @param taskAction
     */
    private void findSupportSubmitMergeDataActions(List<SubmitAction> list, SubmitAction taskAction) {
        // Which actions qualify is decided entirely by
        // actionExecuteService.isSupportSubmitMergeData; a parent and its attach actions are
        // tested separately.
        if (actionExecuteService.isSupportSubmitMergeData(taskAction)) {
            list.add(taskAction);
        }
        if (CollectionUtils.isNotEmpty(taskAction.getAttachActions())) {
            for (SubmitAction attachAction : taskAction.getAttachActions()) {
                findSupportSubmitMergeDataActions(list, attachAction);
            }
        }
    }

    /**
     * 执行合并数据的逻辑
     * @param submitActionDTO
     * @param needExecuteMergeActions
     */
    private void executeMergeAction(SubmitActionDTO submitActionDTO, Collection<SubmitAction> needExecuteMergeActions) {
        // An empty collection returns without submitting anything. Each representative has its
        // attach actions cleared permanently before submitting, so they are not run again in this
        // merge pass. Every submit uses the first DTO's data and the representative's own context.
        if (CollectionUtils.isEmpty(needExecuteMergeActions)) {
            return;
        }
        Map<String, Object> startData = submitActionDTO.getData();
        for (SubmitAction needExecuteMergeAction : needExecuteMergeActions) {
            needExecuteMergeAction.setAttachActions(null);//不执行附加的 action
            actionExecuteService.submit(needExecuteMergeAction.getExecuteContext(), needExecuteMergeAction, startData);
        }
    }

    /**
     * Posts the serialized DTO with the current time and the fixed /submit/task URL as a
     * LogRecordEvent. Any failure while building or posting it is only logged, so the caller's
     * original exception is still the one rethrown.
     */
    private void logRecord(HttpServletRequest request, SubmitActionDTO submitAction) {
        try {
            LogRecordDTO logRecordDTO = new LogRecordDTO();
            logRecordDTO.setInputValue(JsonUtils.objectToString(submitAction));
            logRecordDTO.setCreateTime(new Date());
            logRecordDTO.setUrl("/api/atdm/v1/action/submit/task");
            LogRecordEvent logRecordEvent = new LogRecordEvent(request, logRecordDTO, submitAction.getOperateAuthoredUser());
            asyncEventBus.post(logRecordEvent);
        } catch (Exception e) {
            log.error("记录日志EventBus任务异常：{}", e.getMessage());
        }
    }

    /**
     * Prefix of the configuration key that sends /submit/mergeTaskCrossBk to
     * MergeActionExecuteService; it is also passed as the configuration name in the same lookup.
     */
    public static final String MERGE_WHITE_LIST = "mergeSubmitActivityIdWhiteList";
    public static final String MERGE_SUBMIT_GLOBAL_SWITCH = "mergeSubmitGlobalSwitch";
}
