/*
 * Holds the per-request state used to resolve and render a UI activity page. It is started from an
 * HTTP request (createByHttpRequest or appendHttpRequest), given page identity through an
 * appendPageInfo variant, then filled from ATMC task data by appendTaskData and from the activity
 * definition by appendTmActivityInfo. Call order matters: ownership checks need the authored user
 * already set, and the relation tag copies the identity present at that moment. Several
 * hand-written getters derive values lazily from the task list instead of returning the stored
 * field. copyTo and clone pass references, not deep copies, to a new context.
 */
package com.drarenor.athena.uibot.activity;

import cn.hutool.core.util.BooleanUtil;
import cn.hutool.core.util.StrUtil;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.uibot.activity.domain.TmActivity;
import com.drarenor.athena.uibot.domain.RelationTag;
import com.drarenor.athena.uibot.support.atmc.domain.ActivityData;
import com.drarenor.athena.uibot.support.atmc.domain.BacklogData;
import com.drarenor.athena.uibot.support.atmc.domain.BpmActivityStepDTO;
import com.drarenor.athena.uibot.support.atmc.domain.BpmActivityWorkitem;
import com.drarenor.athena.uibot.support.atmc.domain.ProjectData;
import com.drarenor.athena.uibot.support.atmc.domain.TaskWithBacklogData;
import com.drarenor.athena.uibot.util.CommonUtil;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.springframework.util.StringUtils;

/**
 * Lombok generates accessors for every field that lacks a hand-written one below. The builder sets
 * fields directly, so the side effects in setTaskWithBacklogData and setPreviewParam do not run
 * when those values are given through the builder.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExecuteContext {
    /**
     * FROM: HTTP HEADER
     */
    private String locale;

    /**
     * FROM HTTP HEADER
     * EG: webplatform
     */
    private String clientAgent;

    /**
     * 执行身份，如 performer（我的待办）
     */
    private String identity;
    /**
     * Task Manager PK
     */
    private String tmProjectId;
    /**
     * ATMC PK
     * FROM:ATMC Activity Info
     */
    @JsonIgnore
    private ProjectData projectData;

    /**
     * ATMC 的项目ID
     */
    private Long projectCardId;

    /**
     * 责任人ID
     */
    private String chargeId;
    /**
     * ATMC PK
     * FROM:ATMC Activity Info
     */
    private TaskWithBacklogData taskWithBacklogData;

    /**
     * 从ATMC获取的,传入的任务的流程信息
     * FROM:ATMC
     */
    private List<Map<String,Object>> allBpmData;

    /**
     * 从ATMC获取的项目代办列表中选择的任务信息列表
     */
    @JsonIgnore
    private List<TaskWithBacklogData> taskWithBacklogDataList;

    /**
     * 异常任务
     */
    @JsonIgnore
    private List<Map> abnormalData;

    /**
     * 异常流程带出的工作项卡片
     */
    @JsonIgnore
    private List<BpmActivityWorkitem> abnormalCards;

    /**
     * 1：项目总负责人流程，2：任务负责人流程
     */
    private Integer taskType;

    /**
     * 我的待办id
     */
    private Long backlogId;

    /**
     * appendTaskData writes this field, but the hand-written getProcessSerialNumber reads from the
     * current task instead, so the getter can differ from the value stored here.
     */
    private String processSerialNumber;
    /**
     * 异常处理的工作项id
     */
    private Long abnormalWorkitemId;

    /**
     * 待审批信息
     */
    private BpmActivityWorkitem approvalInfo;

    /**
     * FROM: url post
     */
    private String tmActivityId;

    /**
     * appendTmActivityInfo fills this only when it is empty, using the activity name translated
     * for the current language.
     */
    private String tmActivityName;

    /**
     * 代理人使用
     */
    private String proxyToken;


    /**
     * FROM: SECURITY
     * <p>request attribute "digi-middleware-auth-user-data"</p>
     */
    @JsonIgnore
    private AuthoredUser authoredUser;

    /**
     * FROM: SECURITY
     * <p>request attribute "digi-middleware-auth-user-data"</p>
     */
    private String tenantId;

    /**
     * FROM: url post action
     */
    private String pageCode;

    /**
     * FROM: url post
     */
    private String dataStateCode;

    /**
     * FROM: CLIENT POST
     * For example windows | apple
     */
    private String deviceType;

    private String deviceValue;

    /**
     * FROM TMActivity
     */
    private String pattern;

    /**
     * FROM TMActivity
     */
    private String category;

    /**
     * 关联标签
     */
    private RelationTag relationTag;

    /**
     * tenantId,businessUnitId
     */
    private Map<String, String> businessUnit;

    /**
     * Copied by copyTo; openWindowType below gives the kind of window.
     */
    private Boolean openWindow;

    /**
     * Taken from the activity definition's pages by appendTmActivityInfo, or null when the
     * definition has no pages.
     */
    private List<String> domain;

    /**
     * query, edit, example
     */
    private String openWindowType;

    /**
     * Null counts as not shared in both isNotShared and isShared(). appendTaskData forces it to
     * false when the current user owns the backlog.
     */
    private Boolean isShared;

    private String flag;

    private String editType;

    /**
     * Set by appendPageInfoAndHistory and appendPageInfoAndSuperAdmin.
     */
    private Boolean isHistory;

    /**
     * Set only by the appendPageInfo overload that takes a Boolean as its last argument.
     */
    private Boolean isDesigner;

    private Boolean isRecycle;
    /**
     * aggregate activityRecord
     */
    private Map<String, Object> activityParameter;
    /**
     * Not serialized and not passed on by copyTo, so a copy starts as null and reads as false.
     */
    @JsonIgnore
    private Boolean isRowSpanTree;

    /**
     * The first read turns null into false and stores it, so the getter never returns null.
     */
    public Boolean getIsRowSpanTree() {
        if (this.isRowSpanTree == null) {
            this.isRowSpanTree = false;
        }
        return isRowSpanTree;
    }

    public void setIsRowSpanTree(Boolean isRowSpanTree) {
        this.isRowSpanTree = isRowSpanTree;
    }

    /**
     * appendTmActivityInfo keeps this consistent with pattern, so a true value here and the
     * pattern "CUSTOM" always occur together after that call.
     */
    private Boolean isCustomize;
    /**
     * 是否需要原始布局
     */
    private Boolean needOriginalLayout;
    /**
     * Taken from the first task in appendTaskData.
     */
    private String traceId;
    /**
     * 数据来源，如 PTM
     */
    private String dataFrom;
    private String gridSchema;

    /**
     * 当前任务的流程对象
     */
    private Map<String, Object> bpmData;

    /**
     * 当前项目的流程对象
     */
    private Map<String, Object> projectBpmData;

    /**
     * 当前任务是否有审批信息
     */
    private Boolean hasApprove;
    /**
     * 传进来的submitId
     */
    private Integer submitId;
    /**
     * 表示滚动状态，只有两个值 pre 前一个状态 next 后一个状态
     */
    private String scrollType;

    /**
     * 預覽參數
     */
    private PreviewParamDTO previewParam;

    /**
     * @return 当前执行信息的FirstBacklog
     */
    @JsonIgnore
    public BacklogData getFirstBacklog() {
        // Reads through getTaskWithBacklogData, so this call can also cache the head of
        // taskWithBacklogDataList as the current task.
        if (this.getTaskWithBacklogData() != null
                && this.getTaskWithBacklogData().getBacklog() != null
                && this.getTaskWithBacklogData().getBacklog().size() > 0) {
            return this.getTaskWithBacklogData().getBacklog().get(0);
        } else {
            return null;
        }
    }

    /**
     * Lazily promotes the head of the list and caches it. After that, later changes to the list do
     * not affect the result: with list [A, B] the first call stores and returns A, and replacing
     * the list with [C] still returns A.
     */
    public TaskWithBacklogData getTaskWithBacklogData(){
        if(taskWithBacklogData != null){
            return taskWithBacklogData;
        }

        // Both null and an empty list lead to null.
        if(CollectionUtils.isNotEmpty(taskWithBacklogDataList)){
            this.taskWithBacklogData = taskWithBacklogDataList.get(0);
            return this.taskWithBacklogData;
        }
        return null;
    }


    /**
     * Seeds the list with this single task only when no list exists. An existing list is left
     * unchanged, so its head may then differ from the current task.
     */
    public void setTaskWithBacklogData(TaskWithBacklogData taskWithBacklogData){
        this.taskWithBacklogData = taskWithBacklogData;
        if (taskWithBacklogDataList==null){
            taskWithBacklogDataList = new ArrayList<>();
            taskWithBacklogDataList.add(this.taskWithBacklogData );
        }

    }

    @JsonIgnore
    public boolean isNotShared() {
        // True for both null and FALSE.
        return null == this.isShared || false == this.isShared;
    }

    @JsonIgnore
    public boolean isOwnerBacklog() {

        // With no authenticated user nobody can own the backlog.
        if (this.getAuthoredUser() == null) {
            return false;
        }

        String currentUserId = this.getAuthoredUser().getUserId();

        // Outside the project detail page, ownership is decided per task. The user matches the
        // first backlog's performer, the backlog's perform id, or the task flow's personInCharge,
        // or the user is a super admin and the data comes from PTM (compared ignoring case).
        if (!"project-detail".equals(this.pageCode)) {
            BacklogData backlogData = getFirstBacklog();
            String performerId = (backlogData == null) ? null : backlogData.getPerformerId();
            String backlogPerformId = (backlogData == null) ? null : backlogData.getBacklogPerformId();
            // A null bpmData is replaced by an empty map, giving null. A personInCharge value that
            // is not a String throws ClassCastException.
            String personInCharge = (String) Optional.ofNullable(this.getBpmData()).orElse(Maps.newHashMap()).get("personInCharge");
            // 超级管理员 且来源为PTM
            boolean isSuperAdmin = BooleanUtil.isTrue(this.getIsSuperAdmin());
            boolean isSuperAndTaskEngine = isSuperAdmin && "PTM".equalsIgnoreCase(this.getDataFrom());
            if (StrUtil.equals(performerId, currentUserId) || StrUtil.equals(backlogPerformId, currentUserId) || StrUtil.equals(personInCharge, currentUserId) || isSuperAndTaskEngine) {
                return Boolean.TRUE;
            }
        } else {
            // On the project detail page, ownership means being the project's person in charge or
            // acting as proxy for that person. For example, chargeId "u1" and current user "u1"
            // give true. A null chargeId falls through to false.
            if (this.chargeId != null) {
                return StrUtil.equals(this.chargeId, currentUserId) || CommonUtil.isProxy(this.getAuthoredUser(), this.chargeId);

            }
        }
        return Boolean.FALSE;
    }

    /**
     * Serialized under the name "isShared" as a primitive, so a null field is written as false.
     */
    @JsonGetter("isShared")
    public boolean isShared() {
        return BooleanUtils.isTrue(this.isShared);
    }

    /**
     * Setting a non-null preview also resets page info through the two-argument appendPageInfo:
     * identity becomes performer, tmProjectId is cleared and isShared becomes false. The preview
     * must carry a task definition, or getActivityId throws NullPointerException.
     */
    public void setPreviewParam(PreviewParamDTO previewParam) {
        this.previewParam = previewParam;
        if (previewParam != null) {
            // 设置页面信息
            String pageCode = previewParam.getPageCode();
            String activityId = previewParam.getTaskDefinition().getActivityId();
            this.appendPageInfo(pageCode, activityId);
        }
    }

    /**
     * 是否是预览界面
     */
    @JsonIgnore
    public boolean isPreview() {
        // Only set through setPreviewParam or the builder.
        return previewParam != null;
    }

    /**
     * 从backlogData中获取的空缺字段
     */
    public Long getBacklogId() {
        // Falls back to the first backlog's id without storing it, so the field stays null. The
        // getFirstBacklog check means the -1 sentinel of getFirstBacklogId cannot be returned
        // here.
        if (this.backlogId == null && this.getFirstBacklog() != null) {
            Long backlogId = this.getFirstBacklogId();
            return backlogId;
        }
        return backlogId;
    }

    /**
     * 是否是超级管理员
     */
    private Boolean isSuperAdmin;

    /**
     *是否是taskEngine传递过来的信息
     */
    private Boolean isTaskEngine;

    /**
     * Generic so a subclass instance can receive the shared state. Fields not passed, such as
     * backlogId, bpmData, processSerialNumber, approvalInfo, taskWithBacklogData and previewParam,
     * keep the target's values. The target's task then resolves lazily from the copied list.
     */
    public <T extends ExecuteContext> void copyTo(T newExecuteContext) {
        newExecuteContext.setActivityParameter(this.getActivityParameter());
        newExecuteContext.setAuthoredUser(authoredUser);
        newExecuteContext.setCategory(category);
        newExecuteContext.setBusinessUnit(businessUnit);
        newExecuteContext.setClientAgent(clientAgent);
        newExecuteContext.setDataStateCode(dataStateCode);
        newExecuteContext.setDeviceType(deviceType);
        newExecuteContext.setDeviceValue(deviceValue);
        newExecuteContext.setIsCustomize(isCustomize);
        newExecuteContext.setNeedOriginalLayout(needOriginalLayout);
        newExecuteContext.setIsShared(isShared);
        newExecuteContext.setIsRecycle(isRecycle);
        newExecuteContext.setOpenWindow(openWindow);
        newExecuteContext.setOpenWindowType(openWindowType);
        newExecuteContext.setIdentity(identity);
        newExecuteContext.setLocale(locale);
        newExecuteContext.setPageCode(pageCode);
        newExecuteContext.setPattern(pattern);
        newExecuteContext.setProxyToken(proxyToken);
        newExecuteContext.setRelationTag(relationTag);
        newExecuteContext.setTenantId(tenantId);
        newExecuteContext.setTmActivityId(tmActivityId);
        newExecuteContext.setTmActivityName(tmActivityName);
        newExecuteContext.setTmProjectId(tmProjectId);
        newExecuteContext.setAllBpmData(allBpmData);
        newExecuteContext.setProjectData(projectData);
        newExecuteContext.setTaskWithBacklogDataList(taskWithBacklogDataList);
        newExecuteContext.setAbnormalData(abnormalData);
        newExecuteContext.setAbnormalCards(abnormalCards);
        newExecuteContext.setTaskType(taskType);
        newExecuteContext.setAbnormalWorkitemId(abnormalWorkitemId);
        newExecuteContext.setTraceId(traceId);
        newExecuteContext.setDataFrom(dataFrom);
        newExecuteContext.setEditType(editType);
        newExecuteContext.setIsHistory(isHistory);
        newExecuteContext.setIsSuperAdmin(isSuperAdmin);
        newExecuteContext.setIsTaskEngine(isTaskEngine);
        newExecuteContext.setHasApprove(hasApprove);
        newExecuteContext.setProjectBpmData(projectBpmData);
        newExecuteContext.setSubmitId(submitId);
        newExecuteContext.setProjectCardId(this.getProjectCardId());
        newExecuteContext.setChargeId(this.getChargeId());
    }

    /**
     * Builds a fresh ExecuteContext with the constructor instead of Object.clone, so the result is
     * always the base type and holds the same referenced lists and maps.
     */
    @Override
    public ExecuteContext clone() {
        ExecuteContext executeContext = new ExecuteContext();
        this.copyTo(executeContext);
        return executeContext;
    }

    /**
     * The client agent is looked up under "client-agent" first. When that is null or empty,
     * "Client-Agent" is tried, and a remaining null becomes "webplatform". The auth attribute must
     * already be on the request, or reading the tenant throws NullPointerException.
     */
    public ExecuteContext appendHttpRequest(HttpServletRequest request) {
        String locale = request.getHeader("locale");
        String clientAgent = request.getHeader("client-agent");
        if(StringUtils.isEmpty(clientAgent)){
            clientAgent = request.getHeader("Client-Agent");
        }

        if (clientAgent == null) {
            clientAgent = "webplatform";
        }
        this.setClientAgent(clientAgent);
        this.setLocale(locale);
        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");

        this.setAuthoredUser(authoredUser);
        this.setTenantId(authoredUser.getTenantId());
        return this;
    }

    /**
     * Same header and auth rules as appendHttpRequest, but it builds a new context in which every
     * other field is null.
     */
    public static ExecuteContext createByHttpRequest(HttpServletRequest request) {
        String locale = request.getHeader("locale");
        String clientAgent = request.getHeader("client-agent");
        if(StringUtils.isEmpty(clientAgent)){
            clientAgent = request.getHeader("Client-Agent");
        }
        if (clientAgent == null) {
            clientAgent = "webplatform";
        }

        AuthoredUser authoredUser = (AuthoredUser) request.getAttribute("digi-middleware-auth-user-data");
        ExecuteContext executeContext = ExecuteContext.builder()
                .clientAgent(clientAgent)
                .locale(locale)
                .authoredUser(authoredUser)
                .tenantId(authoredUser.getTenantId())
                .build();
        return executeContext;
    }


    /**
     * Entering through a page always means the performer's own backlog. Any project id is cleared
     * and sharing is turned off.
     */
    public void appendPageInfo(String pageCode, String tmActivityId) {
        //以页面的方式进入，放入的是执行内容是我的待办
        this.setIdentity("performer");
        this.setTmProjectId(null);
        this.setPageCode(pageCode);
        this.setTmActivityId(tmActivityId);
        this.setIsShared(false);
    }

    /**
     * This and the following overloads copy their arguments as given, nulls included, and differ
     * only in which extra flag they set.
     */
    public void appendPageInfo(String pageCode, String tmProjectId, String tmActivityId, String identity, Boolean isShared) {
        this.setIdentity(identity);
        this.setTmProjectId(tmProjectId);
        this.setPageCode(pageCode);
        this.setTmActivityId(tmActivityId);
        this.setIsShared(isShared);
    }

    /**
     * This overload and the next differ only in a String or Boolean last parameter, so passing a
     * literal null there does not compile without a cast.
     */
    public void appendPageInfo(String pageCode, String tmProjectId, String tmActivityId, String identity, Boolean isShared, String flag) {
        this.setIdentity(identity);
        this.setTmProjectId(tmProjectId);
        this.setPageCode(pageCode);
        this.setTmActivityId(tmActivityId);
        this.setIsShared(isShared);
        this.setFlag(flag);
    }

    public void appendPageInfo(String pageCode, String tmProjectId, String tmActivityId, String identity, Boolean isShared, Boolean isDesigner) {
        this.setIdentity(identity);
        this.setTmProjectId(tmProjectId);
        this.setPageCode(pageCode);
        this.setTmActivityId(tmActivityId);
        this.setIsShared(isShared);
        this.setIsDesigner(isDesigner);
    }

    public void appendPageInfoAndHistory(String pageCode, String tmProjectId, String tmActivityId, String identity, Boolean isShared,Boolean isHistory) {
        this.setIdentity(identity);
        this.setTmProjectId(tmProjectId);
        this.setPageCode(pageCode);
        this.setTmActivityId(tmActivityId);
        this.setIsShared(isShared);
        this.setIsHistory(isHistory);
    }

    public void appendPageInfoAndSuperAdmin(String pageCode, String tmProjectId, String tmActivityId, String identity, Boolean isShared, Boolean isHistory,Boolean isSuperAdmin) {
        this.setIdentity(identity);
        this.setTmProjectId(tmProjectId);
        this.setPageCode(pageCode);
        this.setTmActivityId(tmActivityId);
        this.setIsShared(isShared);
        this.setIsHistory(isHistory);
        this.setIsSuperAdmin(isSuperAdmin);
    }

    /**
     * 以ATMC的执行活动中采集的信息为基准，写入上下文对象
     *
     * @param activityData
     */
    public void appendTaskData(ActivityData activityData) {
        // A null activity or an activity with no project leaves the context unchanged.
        if (activityData != null && activityData.getProject() != null) {
            this.setProjectData(activityData.getProject());
            this.setAbnormalData(activityData.getAbnormalData());
            this.setAbnormalCards(activityData.getAbnormalCards());
            this.setTmProjectId(activityData.getProject().getTmProjectId());
            this.setTaskWithBacklogDataList(activityData.getTasks());
            this.setTaskType(activityData.getType());
            this.setAbnormalWorkitemId(activityData.getAbnormalWorkitemId());
            // approvalInfo is always replaced. Its fields stay empty unless reapproval information
            // exists.
            this.approvalInfo = new BpmActivityWorkitem();
            if (activityData.getReapprovalInfo() != null) {
                this.approvalInfo.setComment(activityData.getReapprovalInfo().getComment());
                this.approvalInfo.setClosedTime(activityData.getReapprovalInfo().getClosedTime());
                this.approvalInfo.setPerformerName(activityData.getReapprovalInfo().getPerformerName());
                this.approvalInfo.setSubState(activityData.getReapprovalInfo().getSubState());
            }
            // The list is rebuilt on each call and holds only non-empty task flow maps.
            this.allBpmData = new ArrayList<Map<String, Object>>();
            if(activityData.getTasks() != null && activityData.getTasks().size() >= 1){
                this.setTraceId(activityData.getTasks().get(0).getTraceId());
                // Later tasks overwrite earlier ones. For tasks [T1 with backlog id 5, T2 without
                // backlogs], backlogId stays 5, but bpmData and processSerialNumber come from T2
                // even when those are null.
                for (TaskWithBacklogData withBacklogData : activityData.getTasks()) {
                    //取各任务第一条待办的BacklogId，后面的任务覆盖前面的
                    if(CollectionUtils.isNotEmpty(withBacklogData.getBacklog())){
                        this.setBacklogId(withBacklogData.getBacklog().get(0).getBacklogId());
                    }
                    this.setBpmData(withBacklogData.getBpmData());
                    this.setProcessSerialNumber(withBacklogData.getProcessSerialNumber());
                    if (withBacklogData.getBpmData() != null && !withBacklogData.getBpmData().isEmpty() ) {
                        this.allBpmData.add(withBacklogData.getBpmData());
                    }
                }
            }
            // Replaces the tenant taken from the authenticated user with the project's tenant.
            this.setTenantId(activityData.getProject().getTenantId());
            if (CollectionUtils.isNotEmpty(activityData.getTasks())) {
                this.setBusinessUnit(activityData.getTasks().get(0).getBusinessUnit());
                // The proxy token is stored here and also pushed into the shared auth context, but
                // only when it has text.
                if (StringUtils.hasText(activityData.getTasks().get(0).getProxyToken())) {
                    this.setProxyToken(activityData.getTasks().get(0).getProxyToken());
                    AppAuthContextHolder.getContext().setProxyToken(getProxyToken());
                }
            }
            this.setDataFrom(activityData.getDataFrom());
            // Runs after bpmData and dataFrom are set because the ownership check reads them. It
            // can only turn sharing off, never on.
            if (this.isOwnerBacklog()) {
                this.isShared = false;
            }
            this.setHasApprove(activityData.getHasApprove());
            this.setProjectBpmData(activityData.getProject().getProjectBpmData());
            this.setSubmitId(activityData.getSubmitId());
            // Always true here, since the project was checked for null at the top.
            if(this.getProjectData() != null){
                this.setProjectCardId(this.getProjectData().getProjectCardId());
                this.setChargeId(this.getProjectData().getChargeId());
            }
        }
    }


    public void appendReapprovalInfo(BpmActivityStepDTO bpmActivityWorkitem) {

    }

    /**
     * The activity must not be null. An id and name already on the context are kept, while
     * category, pattern and parameters are always overwritten.
     */
    public void appendTmActivityInfo(TmActivity tmActivity) {
        if (StringUtils.isEmpty(this.getTmActivityId())) {
            this.setTmActivityId(tmActivity.getActivityId());
        }
        if (StringUtils.isEmpty(this.getTmActivityName())) {
            this.setTmActivityName(MessageUtils.getMessageByCurrentLanguage(tmActivity.getActivityName()));
        }
        this.setCategory(tmActivity.getCategory());
        this.setPattern(tmActivity.getPattern());
        this.setActivityParameter(tmActivity.getActivityParameter());
        this.setIsCustomize(null != tmActivity.getPages() ? tmActivity.getPages().getIsCustomize() : null);

        // Either signal marks the page as custom. For example, a null isCustomize with pattern
        // "CUSTOM" ends as true, and isCustomize true with pattern "BASIC" ends with pattern
        // "CUSTOM".
        if (this.getIsCustomize() != null && this.getIsCustomize()) {
            this.setPattern("CUSTOM");
        }
        if ("CUSTOM".equals(this.getPattern())) {
            this.setIsCustomize(true);
        }
        this.setNeedOriginalLayout(null != tmActivity.getPages()?tmActivity.getPages().getNeedOriginalLayout():null);
        // The relation tag takes the identity currently on the context, so appendPageInfo must run
        // first for it to be set.
        RelationTag relationTag = new RelationTag();
        relationTag.setIdentity(this.identity);
        relationTag.setActivityId(tmActivity.getActivityId());
        this.setDomain(null != tmActivity.getPages() ? tmActivity.getPages().getDomain() : null);
        this.setRelationTag(relationTag);
        this.setIsTaskEngine(tmActivity.isTaskEngine());
    }


    /**
     * @return 当前执行信息的FirstBacklogId
     */
    @JsonIgnore
    public Long getFirstBacklogId() {
        // Returns -1 when there is no task or backlog, and null if the first backlog has no id.
        if (this.getTaskWithBacklogData() != null
                && this.getTaskWithBacklogData().getBacklog() != null
                && this.getTaskWithBacklogData().getBacklog().size() > 0) {
            return this.getTaskWithBacklogData().getBacklog().get(0).getBacklogId();
        } else {
            return -1L;
        }
    }

    @JsonIgnore
    public String getProcessSerialNumber(){
        if(this.getTaskWithBacklogData() != null){
            return this.getTaskWithBacklogData().getProcessSerialNumber();
        } else {
            return null;
        }
    }
}
