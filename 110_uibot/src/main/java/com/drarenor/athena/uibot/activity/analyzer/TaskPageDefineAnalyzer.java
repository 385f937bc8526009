/*
 * Builds the page definitions shown for a task card from its theme-map activity, plugging
 * task-specific behaviour into the hooks of AbstractPageDefineAnalyzer. analysis loads the
 * TmActivity, rejects it without data sources, lets the base class create pages and then appends
 * internal pages; analysisCheckCompleteAction builds one page per data state on its own and picks
 * the default one. The context's task-with-backlog list drives the finished state:
 * analysisBaseInfo records it on the page, and analysisOperators, analysisSubmitActions and
 * analysisLayout read it. Flow-engine activities go to the Tm* services, all others to the New*
 * services.
 */
package com.drarenor.athena.uibot.activity.analyzer;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.exception.BusinessException;
import com.drarenor.athena.uibot.activity.ExecuteContext;
import com.drarenor.athena.uibot.activity.SubmitExecuteContext;
import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.SubmitType;
import com.drarenor.athena.uibot.activity.domain.TaskPageDefine;
import com.drarenor.athena.uibot.activity.domain.TmAction;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.activity.domain.TmDataFilter;
import com.drarenor.athena.uibot.activity.domain.TmDataState;
import com.drarenor.athena.uibot.activity.domain.TmOperation;
import com.drarenor.athena.uibot.activity.domain.TmPage;
import com.drarenor.athena.uibot.activity.domain.TmQueryAction;
import com.drarenor.athena.uibot.activity.service.NewTaskApprovalService;
import com.drarenor.athena.uibot.activity.service.NewTaskSubmitService;
import com.drarenor.athena.uibot.activity.service.TmApprovalService;
import com.drarenor.athena.uibot.activity.service.TmOtherInfoService;
import com.drarenor.athena.uibot.activity.service.TmPageOperationService;
import com.drarenor.athena.uibot.activity.service.TmTaskPageSubmitService;
import com.drarenor.athena.uibot.constant.ErrorCodeEnum;
import com.drarenor.athena.uibot.env.EnvProperties;
import com.drarenor.athena.uibot.support.atmc.AtmcService;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.drarenor.athena.uibot.support.iam.UserService;
import com.drarenor.athena.uibot.support.iam.domain.ProxyUserDTO;
import com.drarenor.athena.uibot.support.ptm.PtmService;
import com.drarenor.athena.uibot.support.thememap.service.ThemeMapService;
import com.drarenor.athena.uibot.util.AttachmentUtil;
import com.drarenor.athena.uibot.util.CommonUtil;
import com.drarenor.athena.uibot.util.SubmitActionUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 业务UI共通模板
 * 创建一个pageDefine
 * 包含dataSource和对应pageCode模板,
 * 包含submitActions
 *
 * pageDefine.dataSource+pageCode ->默认加载页面模板+数据
 * 默认提交动作直接提交
 * pageDefine.submitActions-> 非默认提交动作点击,
 * 先调补充数据接口获取补充数据,再打开填报页.点击提交加载提交页面模板+提交数据
 *
 *
 *
 * 个人工作
 */
@Service("taskPageDefineAnalyzer")
public class TaskPageDefineAnalyzer extends AbstractPageDefineAnalyzer<TaskPageDefine>{

    private Logger logger = LoggerFactory.getLogger(TaskPageDefineAnalyzer.class);
    @Autowired
    ThemeMapService themeMapService;
    @Autowired
    AtmcService atmcService;
    @Autowired
    TmPageOperationService tmPageOperationService;
    @Autowired
    TmTaskPageSubmitService tmTaskPageSubmitService;
    @Autowired
    NewTaskSubmitService newTaskSubmitService;
    @Autowired
    TmOtherInfoService tmOtherInfoService;
    @Autowired
    TmApprovalService tmApprovalService;
    @Autowired
    NewTaskApprovalService newTaskApprovalService;

    /**
     * Asked by isCanRetrieve for a code that tells whether the current user may retrieve the
     * task's backlog items.
     */
    @Autowired
    PtmService ptmService;

    /**
     * Used by isProxy to list the users the current user acts as proxy for.
     */
    @Autowired
    UserService userService;

    @Autowired
    private EnvProperties envProperties;
    /**
     *  1.创建option
     *  2.创建pageDefine页面对象,默认数据,submit选项等->Object标识,用于解析
     *
     * @param executeContext
     * @param activityData
     * 创建返回页面对象List
     * @return
     */
    public List<TaskPageDefine> analysis(ExecuteContext executeContext, ActivityData activityData) {

        // No activity or no tasks yields an empty list rather than an exception, so callers always
        // get a list to iterate.
        if(activityData == null || CollectionUtils.isEmpty(activityData.getTasks())){
            //todo 返回异常没有线下,错误页面等
            return new ArrayList<>();
        }

        //获取主题地图
        TmActivity tmActivity = themeMapService.getActivityAction(executeContext.getPageCode(),executeContext.getTmProjectId(),executeContext.getTmActivityId()
                ,executeContext.getLocale());
        //主题地图必须有数据源(用来获取数据展示,如果没有直接不让创建)
        if (tmActivity.getDataSources() == null) {
            // Only a null data-source map is rejected here; an empty map passes this check and
            // reaches page creation.
            String message = MessageFormat.format("任务定义不完整，没有相关的数据源定义,tmActivity：{0}", tmActivity.getActivityId());
            throw BusinessException.create(ErrorCodeEnum.WORK_DEF_LACK_DATA_SOURCE.getErrCode(), message);
        }
        //更新tmProjectName,tmActivityName
        executeContext.appendTmActivityInfo(tmActivity);

        // The base class creates the pages; a null result becomes an empty list so
        // appendInternalPageDefine always has a list to add to.
        List<TaskPageDefine> taskPageDefineList = super.createPageDefines(executeContext, tmActivity);
        if(null == taskPageDefineList) {
            taskPageDefineList = new ArrayList<>();
        }
        //判断是否有审批单
        appendInternalPageDefine(executeContext, tmActivity, taskPageDefineList);

        return taskPageDefineList;
    }

    @Override
    protected ExecuteContext createNewContext(ExecuteContext oldExecuteContext) {
        // Each page gets its own context object, so per-page settings such as the data state code
        // set on the copy do not change the caller's context or the context of other pages.
        ExecuteContext cloneExecuteContext = oldExecuteContext.clone();
        return cloneExecuteContext;
    }

    @Override
    protected TaskPageDefine createNewPageDefine() {
        return new TaskPageDefine();
    }

    @Override
    protected void addDefaultConfigInfo(ExecuteContext executeContext, TmActivity tmActivity) {
        // Default attachment data-source handling is applied to the context first, then the
        // effect-after-submit marker is added to the same context.
        AttachmentUtil.addDefaultAttachmentDataSourceProcess(executeContext, tmActivity);
        // 把提交后效果标识注入到执行上下文中
        AttachmentUtil.appendEffectAfterSubmitAction(executeContext, tmActivity);
    }
    /**
     *
     * @param executeContext
     * @param pageDefine 页面对象
     * @param tmActivity 主题地图节点
     * @param dataState  从主题地图获取
     */
    @Override
    protected void analysisApprove(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity, TmPage tmPage, TmDataState dataState) {

        //解析审批
        //如果流程引擎流程,获取子流程创建审批页
        if (tmActivity.isFlowEngine()) {
            // Flow-engine activities build the approval part through TmApprovalService; all others
            // go through NewTaskApprovalService, each filling the same pageDefine.
            tmApprovalService.process(executeContext, tmActivity, dataState, pageDefine);
        } else {
            newTaskApprovalService.process(executeContext, tmActivity, dataState, pageDefine);
        }
    }

    /**
     *  数据源,直接找对应的service,进行赋值
     * @param taskExecuteContext
     * @param pageDefine
     * @param tmActivity
     * @param tmDataState --主要用过滤条件name,key
     * @param tmDataFilter --filter查询
     */
    @Override
    protected void analysisDataSource(ExecuteContext taskExecuteContext, TaskPageDefine pageDefine, TmActivity tmActivity,
                                      TmDataState tmDataState, Map<String, TmQueryAction> dataSources,TmDataFilter tmDataFilter) {
        // The data source set comes from taskDataSourceAnalysisService using the state, the
        // resolved data sources and the filter; when the filter is null only this set is stored
        // and the query title and row size type stay unset.
        DataSourceSetDTO dataSourceSetDTO = taskDataSourceAnalysisService.analysis(taskExecuteContext,tmDataState,dataSources,tmDataFilter);
        pageDefine.setDataSourceSet(dataSourceSetDTO);
        if (null != tmDataFilter) {
            pageDefine.setQueryTitle(tmDataFilter.getTitle());

            // 构建rowSizeType
            pageDefine.setRowSizeType(tmDataFilter.getRowSizeType());
        }
    }

    /**
     *  pageDefine解析关联操作分配到对应的位置
     * @param executeContext
     * @param pageDefine 页面对象
     * @param tmActivity 主题地图节点
     * @param operations 操作集合
     */
    @Override
    protected void analysisOperators(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity, List<TmOperation> operations) {
        //通过规则完成操作列表分配
        //解析关联操作:创建一个关联操作pageDefine
        //解析操作:上下文中创建页面pageDefine
        //pageService
        tmPageOperationService.createOperations(executeContext,pageDefine,tmActivity, operations);
        // For a finished backlog the operations created above are narrowed by
        // filterActiveOperationsWhenBacklogFinished; the finished flag is read here, so it has to
        // be set on the page, as analysisBaseInfo does through initFinishedInfo.
        if(pageDefine.getFinished()) {
            pageDefine.setOperations(this.filterActiveOperationsWhenBacklogFinished(pageDefine.getOperations()));
        }
    }

    /*
     *  解析页面其他通用属性->自动填充/标识,和业务无关的特殊截取等
     * @param executeContext
     * @param pageDefine  页面所有
     * @param tmActivity  主题地图节点
     * @param tmPage  主题地图page节点 -> 和主题地图的page通用,
     *
     */
    @Override
    public void analysisBaseInfo(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity,
                                 TmPage tmPage) {
        // Without any task-with-backlog data nothing is copied, so the page gets no finished flag,
        // subject fields or other-info fields from this hook.
        if(executeContext.getTaskWithBacklogDataList() == null || executeContext.getTaskWithBacklogDataList().size() == 0){
            return ;
        }

        pageDefine.setPrePerformer(tmPage.getPrePerformer());
        // 主题内容兼容
        pageDefine.setSubjectMatter(tmPage.getSubjectMatter());
        pageDefine.setSubjectMatterTargets(tmPage.getSubjectMatterTargets());
        pageDefine.setSubjectMatterProperties(tmPage.getSubjectMatterProperties());
        pageDefine.setRoleAttention(tmPage.getRoleAttention());
        pageDefine.setStartApproveActivityName(tmActivity.getStartApproveActivityName());
        pageDefine.setStartApproveActivity(tmActivity.getStartApproveActivity());
        // Flow-engine activities are tagged version 1.0, all others 2.0.
        pageDefine.setVersion(tmActivity.isFlowEngine() ? "1.0" : "2.0");
        pageDefine.setDomain(tmPage.getDomain());

        // Finished state is resolved before the remaining fields; analysisOperators,
        // analysisSubmitActions and analysisLayout later read the flag it sets.
        initFinishedInfo(executeContext, pageDefine, tmPage);

        //pageDefine中的详情信息
        pageDefine.setDataKeyProperties(tmPage.getDataKeyProperties());
        pageDefine.setSubjectExpect(tmPage.getSubjectExpect());
        pageDefine.setSubjectShortfall(tmPage.getSubjectShortfall());
        // 核心目的是获知什么情况下显示数据状态选项
        pageDefine.setDataStateCount(tmPage.getDataStates() == null ? 0 : tmPage.getDataStates().size());

        // Other info is taken from the bpm data of the first task only; the guard at the top
        // ensures that entry exists.
        tmOtherInfoService.analysis(pageDefine, tmPage,executeContext.getTaskWithBacklogDataList().get(0).getBpmData());

    }

    /**
     *  页面预解析,模板数据比较特殊-》锁页面
     */
    @Override
    protected void analysisLayout(ExecuteContext executeContext, ExecuteContext newExecuteContext, TaskPageDefine pageDefine, TmDataState dataState) {
        // Both the caller's context and the page's context are flagged as designer before the
        // layout is decided.
        executeContext.setIsDesigner(true);
        newExecuteContext.setIsDesigner(true);

        String dataStateCode = pageDefine.getDataStateCode();
        int dataStateCount = pageDefine.getDataStateCount();
        Boolean finished = pageDefine.getFinished();
        boolean isFinish = BooleanUtils.isTrue(finished);
        // Both spellings of the waiting state code are accepted.
        boolean isWaiting = "waitting".equals(dataStateCode) || "waiting".equals(dataStateCode);
        boolean isCompleted = "completed".equals(dataStateCode);
        // The data state count is zero when the page has no data states. With more than one state,
        // a finished page that is not in the completed state, or an unfinished page that is not in
        // a waiting state, gets an empty layout; e.g. three states, finished, code waiting gives
        // no layout. One state, or a matching state, uses the base layout.
        if (dataStateCount > 1 && isFinish && !isCompleted) {
            // 排除支持待办状态、处理中和已完成的主题
            dataState.setLayout(Lists.newArrayList());
        } else if (dataStateCount > 1 && !isFinish && !isWaiting){
            // 排除只支持待办状态的主题
            dataState.setLayout(Lists.newArrayList());
        } else {
            super.analysisLayout(executeContext, newExecuteContext, pageDefine, dataState);
        }


    }

    /**
     * Sets the finished flag, finished action id and finished title from the context's backlogs. A
     * non-empty finishedActionId on the first backlog of every task marks the page finished;
     * otherwise the page is finished only when no task's first backlog is still open.
     */
    private void initFinishedInfo(ExecuteContext executeContext, TaskPageDefine pageDefine, TmPage tmPage) {

        // 获取关闭动作id
        String finishedActionId = null;
        // Nothing is set when there are no tasks or the first task has no backlog, leaving the
        // page's finished fields as they were created.
        if (CollectionUtils.isNotEmpty(executeContext.getTaskWithBacklogDataList())
            && CollectionUtils.isNotEmpty(executeContext.getTaskWithBacklogDataList().get(0).getBacklog())) {
            finishedActionId = executeContext.getTaskWithBacklogDataList().get(0).getBacklog().get(0).getFinishedActionId();
            // 传参数可能是个任务列表， 这里假设一个主题下的所有任务操作结果相同
            if (!StringUtils.isEmpty(finishedActionId)) {
                // The id from the first task is kept only if every task's first backlog also has
                // one; one task without it clears the id and sends control to the open-backlog
                // check. Ids are not compared between tasks, so different ids still keep the first
                // task's id.
                for (TaskWithBacklogData withBacklogData : executeContext.getTaskWithBacklogDataList()) {
                    // Only the first backlog of each task is read. A task with an empty backlog
                    // list counts as having no finishedActionId.
                    if (CollectionUtils.isEmpty(withBacklogData.getBacklog())
                        || StringUtils.isEmpty(withBacklogData.getBacklog().get(0).getFinishedActionId())) {
                        finishedActionId = null;
                        break;
                    }
                }
            }

            if (!StringUtils.isEmpty(finishedActionId)) { // 非空视为完成
                // 设置完成标识和动作
                pageDefine.setFinished(true);
                pageDefine.setFinishedActionId(finishedActionId);

                // 获取完成动作配置的完成文案
                List<TmAction> submitActions = null;
                // Only the submit actions of the first data state that has any are searched for
                // the finished title.
                if (CollectionUtils.isNotEmpty(tmPage.getDataStates())) {
                    for (TmDataState dataState : tmPage.getDataStates()) {
                        if (CollectionUtils.isNotEmpty(dataState.getSubmitActions())) {
                            submitActions = dataState.getSubmitActions();
                            break;
                        }
                    }
                }

                if (submitActions != null) {
                    for (TmAction submitAction : submitActions) {
                        // 这里的id 实际是actionId, 要兼容actionId
                        if (Objects.equals(submitAction.getId(), finishedActionId) || Objects.equals(submitAction.getActionId(), finishedActionId)) {
                            // A configured return text, resolved through
                            // CommonUtil.getMessageWithLanguage, takes precedence over the action
                            // title.
                            if(StringUtils.isEmpty(submitAction.getReturnText())){
                                pageDefine.setFinishedTitle(submitAction.getTitle());
                            }else {
                                pageDefine.setFinishedTitle(CommonUtil.getMessageWithLanguage(submitAction.getReturnText()));
                            }
                            break;
                        }
                    }
                }
            } else {
                // 判断完成标识
                boolean isFinished = executeContext.getTaskWithBacklogDataList().stream()
                    .filter(task -> CollectionUtils.isNotEmpty(task.getBacklog())
                        && Objects.equals(task.getBacklog().get(0).isClosed(), false)).count() <= 0;
                // Tasks with an empty backlog are skipped, so when every task has an empty backlog
                // the count is 0 and the page counts as finished; one task whose first backlog
                // reports closed as false makes the page unfinished.
                pageDefine.setFinished(isFinished);
            }

            // Built-in action ids get a fixed localized title only when no configured action
            // supplied one; in the branch without a finishedActionId the id is null and none of
            // these match.
            if(StringUtils.isEmpty(pageDefine.getFinishedTitle())){
                // 增加内置的展示
                if (Objects.equals(finishedActionId, "athena_bpm_reassign")){
                    pageDefine.setFinishedTitle(messageUtils.getMessage("backlog.activity.reassign"));
                } else if (Objects.equals(finishedActionId, "athena_bpm_cancel")){
                    pageDefine.setFinishedTitle(messageUtils.getMessage("backlog.activity.cancel"));
                } else if (Objects.equals(finishedActionId, "uibot_retrive")){
                    pageDefine.setFinishedTitle(messageUtils.getMessage("uibot.activity.retrieved"));
                } else if (Objects.equals(finishedActionId, "uibot_action_id_finished")) {
                    pageDefine.setFinishedTitle(messageUtils.getMessage("uibot_action_id_finished"));
                } else if(Objects.equals(finishedActionId,"athena_overdue_task_terminate")){
                    pageDefine.setFinishedTitle(messageUtils.getMessage("athena.overdue.task.terminate"));
                }
            }
        }
    }

    /**
     *  主要是区分获取URL,原来1.0是url,现在2.0是url+serviceName
     *
     * @param executeContext
     * @param pageDefine 页面对象
     * @param tmActivity 主题地图节点
     * @param submitActions 提交动作集合--依据tmdatastate中的,可能需要过滤
     */
    @Override
    protected void analysisSubmitActions(ExecuteContext executeContext, TaskPageDefine pageDefine, TmActivity tmActivity,
                                         TmDataState tmDataState, List<TmAction> submitActions) {
        // 判断是否有动作可用( 调撤回可用动作接口，判断出目前可用的动作，进行动作过滤)

        List<TmAction> actionList = new ArrayList<>();
        // For a finished page only retrieve and withdraw actions survive; a retrieve action is
        // kept, and rewritten by buildRetriveSubmitAction, only when isCanRetrieve reports the
        // value 10 for the current backlogs.
        if(pageDefine.getFinished()){
            for (TmAction tmAction : tmDataState.getSubmitActions()) {
                if(isRetriveAction(tmAction)){
                    if(isCanRetrieve(executeContext, 10l)){
                        buildRetriveSubmitAction(executeContext,tmAction);
                        actionList.add(tmAction);
                    }
                } else if(SubmitActionUtil.isTaskWithdrawAction(tmAction)){
                    // 只保留撤回动作
                    actionList.add(tmAction);
                }
            }
        } else {
            // For an unfinished page withdraw actions are listed first, then the remaining
            // non-retrieve actions unless the filter code or the page state is completed; the
            // second loop never adds retrieve actions.
            for (TmAction tmAction : tmDataState.getSubmitActions()) {
                if (SubmitActionUtil.isTaskWithdrawAction(tmAction)) {
                    actionList.add(tmAction);
                }
            }
            // 处理撤回  不可用且非已完成任务时，不做过滤展示
            if (!"completed".equals(tmDataState.getDataFilterCode()) && !"completed".equals(pageDefine.getDataStateCode())) {
                for (TmAction tmAction : tmDataState.getSubmitActions()) {
                    if (!isRetriveAction(tmAction) && !SubmitActionUtil.isTaskWithdrawAction(tmAction)) {
                        actionList.add(tmAction);
                    }
                }
            }
        }

        // A finished page with nothing left shows no submit actions and stops here; if
        // isCanRetrieve reports 30 the finished title becomes the retrieved message, replacing any
        // title set by initFinishedInfo.
        if(pageDefine.getFinished() && CollectionUtils.isEmpty(actionList)){
            pageDefine.setSubmitActions(null);
            // 已完成动作列表为空时，根据任务的撤回状态设置完成标题
            if (isCanRetrieve(executeContext, 30l)){
                pageDefine.setFinishedTitle(messageUtils.getMessage("uibot.activity.retrieved"));
            }
            return;
        }
        // The state's submit actions are replaced only by a non-empty filtered list; an unfinished
        // page whose list ended up empty keeps the state's original actions for the submit
        // services.
        if (CollectionUtils.isNotEmpty(actionList)) {
            tmDataState.setSubmitActions(actionList);
        }

        // For a shared backlog, submit actions are built only when the current user owns the
        // backlog or is a proxy for the performer of the task's first backlog; otherwise this
        // method adds none.
        if(executeContext.isShared()){
            if(executeContext.isOwnerBacklog() || isProxy(executeContext.getAuthoredUser(),executeContext.getTaskWithBacklogData().getBacklog().get(0).getPerformerId())) {
                if (tmActivity.isFlowEngine()) {
                    //区分处理不同的引擎--分配不同的解析对象->目的是分流,分权利,避免混乱
                    tmTaskPageSubmitService.createTaskSubmit(executeContext, tmActivity, tmDataState, pageDefine);
                } else {
                    newTaskSubmitService.createTaskSubmit(executeContext, tmActivity, tmDataState, pageDefine);
                }
            }
        }else {
            if (tmActivity.isFlowEngine()) {
                //区分处理不同的引擎--分配不同的解析对象->目的是分流,分权利,避免混乱
                tmTaskPageSubmitService.createTaskSubmit(executeContext, tmActivity, tmDataState, pageDefine);
            } else {
                newTaskSubmitService.createTaskSubmit(executeContext, tmActivity, tmDataState, pageDefine);
            }
        }
    }

    @JsonIgnore
    private boolean isProxy(AuthoredUser currentUser, String performerId) {
        // Reports whether any user the current user is proxy for has the given performer id; an
        // empty or null proxy list means not a proxy.
        List<ProxyUserDTO> proxyUserDTOS = userService.getProxyTargetUsers(currentUser.getUserId(), currentUser.getToken());
        if(!org.apache.commons.collections.CollectionUtils.isEmpty(proxyUserDTOS)){
            for (ProxyUserDTO proxyUserDTO : proxyUserDTOS) {
                if(Objects.equals(performerId,proxyUserDTO.getUserId())){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Recursive check: an action counts as retrieve when its own actionId is uibot_retrive or any
     * nested attach action, at any depth, has that actionId.
     */
    private boolean isRetriveAction(TmAction tmAction){
        if(tmAction == null){
            return false;
        }
        if("uibot_retrive".equals(tmAction.getActionId())){
            return true;
        }

        if(CollectionUtils.isNotEmpty(tmAction.getAttachActions())){
            for(TmAction attachAction : tmAction.getAttachActions()){
                if(isRetriveAction(attachAction)){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Depth-first search with the same rule as isRetriveAction, returning the first matching
     * action itself so buildRetriveSubmitAction can rewrite it in place; the outer action is
     * returned when it matches directly.
     */
    private TmAction getRetriveAction(TmAction tmAction){
        if(tmAction == null){
            return null;
        }
        if("uibot_retrive".equals(tmAction.getActionId())){
            return tmAction;
        }

        if(CollectionUtils.isNotEmpty(tmAction.getAttachActions())){
            for(TmAction attachAction : tmAction.getAttachActions()){
                TmAction retriveAction = getRetriveAction(attachAction);
                if(retriveAction != null){
                    return retriveAction;
                }
            }
        }

        return null;
    }

    /**
     * 撤回添加是否可撤回接口逻辑并对接
     * @param executeContext
     * @param ifRetriveValue 需要的展示返回是否可撤回值
     * @return
     */
    private Boolean isCanRetrieve(ExecuteContext executeContext, Long ifRetriveValue){
        // The request carries the ids of every backlog of the context's task plus the current
        // user's id; a missing backlog list becomes an empty id list.
        Map<String, Object> map = new HashMap<>();
        List<BacklogData> backlog = CollectionUtils.isEmpty(executeContext.getTaskWithBacklogData().getBacklog()) ? Collections.EMPTY_LIST : executeContext.getTaskWithBacklogData().getBacklog();
        List<Long> backlogIds = backlog.stream().map(backlogData -> backlogData.getBacklogId()).collect(Collectors.toList());
        map.put("workItemIdList",backlogIds);
        map.put("performerId",executeContext.getAuthoredUser().getUserId());

        Long ifRetrive = ptmService.ifTaskCanRetrive(map);
        // True only on an exact match with the caller's expected value, e.g. 10 when filtering
        // submit actions and 30 when choosing the finished title.
        if (ifRetrive.longValue() ==  ifRetriveValue.longValue()){
            return true;
        }
        return false;
    }

    // 构造撤回操作
    private void buildRetriveSubmitAction(ExecuteContext executeContext, TmAction tmAction) {

        // The matching retrieve action, possibly nested inside tmAction, is changed in place,
        // while the caller adds tmAction itself to its action list.
        TmAction submitAction = getRetriveAction(tmAction);
        if(submitAction == null){
            return;
        }
        //action需要封装撤回信息
        submitAction.setId("uibot_retrive");
        submitAction.setName("uibot_retrive");
        submitAction.setServiceName("uibot_retrive");
        submitAction.setUrl("api/task/card/retrieve");
        submitAction.setDefaultAction(true);
        submitAction.setTrackCode("retrieve");
        submitAction.setTitle(messageUtils.getMessage("uibot.activity.retrieve"));
        // 设置空的下属子按钮列表
        submitAction.setAttachActions(new ArrayList<>());

        //uibot的id和action公用
        submitAction.setActionId("uibot_retrive");
        submitAction.setActionType("uibot_retrive");

        // Retrieve submits as a single, non-batch data submission of type UIBOT with no attach
        // actions.
        SubmitType submitType = new SubmitType();
        submitType.setSchema("data");
        submitType.setIsBatch(false);
        submitAction.setSubmitType(submitType);
        submitAction.setType("UIBOT");
        //SubmitExecuteContext可能会用到,以免提交报错,先填写一些信息
        SubmitExecuteContext submitExecuteContext = new SubmitExecuteContext();
        // The backlog id is first taken from the first backlog of the task and is set again from
        // getFirstBacklogId when task-with-backlog data is present.
        List<BacklogData> backlog = CollectionUtils.isEmpty(executeContext.getTaskWithBacklogData().getBacklog()) ? Collections.EMPTY_LIST : executeContext.getTaskWithBacklogData().getBacklog();
        List<Long> backlogIds = backlog.stream().map(backlogData -> backlogData.getBacklogId()).collect(Collectors.toList());
        submitExecuteContext.setBacklogId(backlogIds.get(0));

        // An empty activity id falls back to uibotRetriveTask.
        if (StringUtils.isEmpty(executeContext.getTmActivityId())){
            submitExecuteContext.setTmActivityId("uibotRetriveTask");
        }else {
            submitExecuteContext.setTmActivityId(executeContext.getTmActivityId());
        }
        submitExecuteContext.setClientAgent(executeContext.getClientAgent());
        if (executeContext.getTaskWithBacklogData() != null) {
            submitExecuteContext.setBacklogId(executeContext.getFirstBacklogId());
        }
        
        // Bpm data is copied only when present and non-empty.
        if (executeContext.getTaskWithBacklogData()!=null && MapUtils.isNotEmpty(executeContext.getTaskWithBacklogData().getBpmData())) {
            submitExecuteContext.setBpmData(executeContext.getTaskWithBacklogData().getBpmData());
        }
        submitExecuteContext.setLocale(executeContext.getLocale());
        submitExecuteContext.setPageCode(executeContext.getPageCode());

        // 构建actionData
        Map extendParas = submitAction.getExtendParas();
        // An extend-parameter map is created and attached when the action has none, so the
        // parentResponse data source can always be recorded.
        if(null == extendParas) {
            extendParas = new HashMap();
            submitAction.setExtendParas(extendParas);
        }
        extendParas.put("dataSource","parentResponse");
    }

    /**
     * Builds a single page without the base-class pipeline: one candidate per data state,
     * returning the first whose filter is the default filter, else the first candidate. Null comes
     * back when there are no tasks, no page or no data states; a null data-source map throws as in
     * analysis.
     */
    public TaskPageDefine analysisCheckCompleteAction(ExecuteContext executeContext, ActivityData activityData) {

        if(activityData == null || CollectionUtils.isEmpty(activityData.getTasks())){
            //todo 返回异常没有线下,错误页面等
            return null;
        }

        //获取主题地图
        TmActivity tmActivity = themeMapService.getActivityAction(executeContext.getPageCode(),executeContext.getTmProjectId(),executeContext.getTmActivityId(),executeContext.getLocale());
        //主题地图必须有数据源(用来获取数据展示,如果没有直接不让创建)
        if (tmActivity.getDataSources() == null) {
            String message = String.format("任务定义不完整，没有相关的数据源定义!");
            throw BusinessException.create(ErrorCodeEnum.WORK_DEF_LACK_DATA_SOURCE.getErrCode(), message);
        }
        //更新tmProjectName,tmActivityName
        executeContext.appendTmActivityInfo(tmActivity);
        if(tmActivity.getPages()==null){
            return null;
        }
        TmPage tmPage = tmActivity.getPages();
        if(CollectionUtils.isEmpty(tmPage.getDataStates())){
            return null;
        }

        List<TaskPageDefine> pageDefines = new ArrayList<>();

        // Candidates are built in data-state order, so a default page stops the loop before later
        // states are built.
        for (TmDataState dataState : tmPage.getDataStates()) {

            TaskPageDefine pageDefine = createCompleteActionPageDefine(executeContext, tmActivity, tmPage, dataState);
            if(pageDefine.isDefaultShow()){
                return pageDefine;
            }
            pageDefines.add(pageDefine);
        }

        if(CollectionUtils.isNotEmpty(pageDefines)){
            return pageDefines.get(0);
        }
        return null;
    }

    private TaskPageDefine createCompleteActionPageDefine(ExecuteContext executeContext, TmActivity tmActivity, TmPage tmPage, TmDataState dataState) {

        TaskPageDefine pageDefine = new TaskPageDefine();

        // The page owns a cloned context carrying this state's code, while the submit services
        // below receive the caller's context.
        ExecuteContext newExecuteContext = createNewContext(executeContext);
        pageDefine.setExecuteContext(newExecuteContext);
        newExecuteContext.setDataStateCode(dataState.getCode());
        pageDefine.setDataStateCode(dataState.getCode());
        pageDefine.setShowSubmitActions(tmPage.getShowSubmitActions());
        pageDefine.setMultipleSelectMerge(dataState.getMultipleSelectMerge());

        TmDataFilter tmDataFilter = null;
        // The state's own filter wins; otherwise the first activity filter whose code equals the
        // state's filter code is used, and finding none leaves the filter null and the
        // default-show flag unset.
        if(dataState.getDataFilter() != null){
            tmDataFilter = dataState.getDataFilter();
        }else if(CollectionUtils.isNotEmpty(tmActivity.getDataFilters())){
            Optional<TmDataFilter> tmDataFilterOptional = tmActivity.getDataFilters().stream().filter(filter -> Objects.equals(filter.getCode(),dataState.getDataFilterCode())).findFirst();
            tmDataFilter = tmDataFilterOptional.isPresent() ? tmDataFilterOptional.get():null;
        }

        if(tmDataFilter != null){
            pageDefine.setDefaultShow(tmDataFilter.getDefaultFilter());
        }

        // Submit type and data source are resolved only when the activity has a non-empty
        // data-source map; getDataSources receives the filter, which may be null.
        if (MapUtils.isNotEmpty(tmActivity.getDataSources())) {
            Map<String, TmQueryAction> dataSources = getDataSources(tmDataFilter, tmActivity);

            analysisSubmitType(dataState);
            pageDefine.setSubmitType(dataState.getSubmitType());
            pageDefine.setMultipleSelectMerge(dataState.getMultipleSelectMerge());
            analysisDataSource(newExecuteContext, pageDefine, tmActivity, dataState, dataSources,tmDataFilter);
        }

        if (CollectionUtils.isNotEmpty(dataState.getSubmitActions())) {
            if (tmActivity.isFlowEngine()) {
                //区分处理不同的引擎--分配不同的解析对象->目的是分流,分权利,避免混乱
                tmTaskPageSubmitService.createTaskSubmit(executeContext, tmActivity, dataState, pageDefine);
            } else {
                newTaskSubmitService.createTaskSubmit(executeContext, tmActivity, dataState, pageDefine);
            }
        }

        // A page that ends without submit actions drops its submit type as well.
        if (CollectionUtils.isEmpty(pageDefine.getSubmitActions())){
            pageDefine.setSubmitType(null);
        }

        pageDefine.setExtendedFields(tmPage.getExtendedFields());

        return pageDefine;
    }

}
