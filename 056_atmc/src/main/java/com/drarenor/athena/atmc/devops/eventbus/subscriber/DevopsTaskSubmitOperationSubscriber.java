/*
 * Turns a task-submit event into one devops operation message for each submitted action that
 * carries PTM data. The event's user is placed in the auth context, and the card performer and
 * acting-performer fields are worked out once from the first action's backlog. Each action's ids
 * are then resolved through PtmService: work item, then activity, then task and project. The
 * results are built into a DevopsTaskOperationMqDTO and sent through DevopsService. Actions whose
 * records cannot all be found are skipped, and any exception ends the whole event and is only
 * logged.
 */
package com.drarenor.athena.atmc.devops.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.auth.domain.IdentityUser;
import com.drarenor.athena.appcore.auth.service.TokenVerifyService;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.devops.eventbus.event.TaskSubmitOperationEvent;
import com.drarenor.athena.atmc.devops.model.CustomDTO;
import com.drarenor.athena.atmc.devops.model.DevopsTaskOperationMqDTO;
import com.drarenor.athena.atmc.devops.service.DevopsService;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import com.drarenor.athena.atmc.application.dto.response.action.SubmitExecuteContext;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DevopsTaskSubmitOperationSubscriber {

    private static final Logger log = LoggerFactory.getLogger(DevopsTaskSubmitOperationSubscriber.class);

    @Autowired
    private DevopsService devopsService;

    @Autowired
    private PtmService ptmService;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    private TokenVerifyService tokenVerifyService;

    @Autowired
    private CommonPtmTransformService commonPtmTransformService;

    /**
     * 处理任务提交操作事件,异常只记录日志
     *
     * @param event 任务提交操作事件
     */
    @Subscribe
    @AllowConcurrentEvents
    public void devopsChangedHandle(TaskSubmitOperationEvent event) {
        // @AllowConcurrentEvents lets the Guava EventBus call this handler on several threads at
        // once, and all per-event state lives in locals of processEvent. Catching everything keeps
        // failures from reaching the bus, but a failure part-way through means later actions in
        // the list get no message.
        try {
            processEvent(event);
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
        }
    }

    private void processEvent(TaskSubmitOperationEvent event) {
        AuthoredUser authoredUser = event.getAuthoredUser();
        // The user is set before the empty-list check, so the context is updated even when nothing
        // is sent.
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        List<SubmitActionDTO> actionList = event.getActionList();
        if (CollectionUtils.isEmpty(actionList)) {
            return;
        }


        // 执行人信息
        Integer performerType = null;
        // performerType and both agent fields stay null when the first action has no PTM data, or
        // when an agent token resolves to no identity user.
        String agentPerformerId = null;
        String agentPerformerName = null;

        // 卡片责任人信息
        String performerId = "";
        // These start as empty strings, so when the first action has no PTM data every message
        // carries a one-element list holding "" for performer id and name.
        String performerName = "";

        // 这里假定 actionList 使用相同的 ptmBackLogId
        SubmitActionDTO submitAction = actionList.get(0);
        // Only the first action's backlog is read. Later actions reuse the same performer values
        // even if their ptmBacklogId differs.
        SubmitExecuteContext content = submitAction.getAction().getExecuteContext();
        if (content!=null && content.getPtmData() != null) {
            // MapUtils.getLong returns null when the key is missing or its value cannot be read as
            // a number, and that null is passed to getBacklogForCard.
            Long backlogId = MapUtils.getLong(content.getPtmData(), "ptmBacklogId");
            PtmBacklog ptmBacklog = commonPtmTransformService.getBacklogForCard(backlogId);

            // 查询卡片责任人的信息,如果执行人是委托,则要焦点责任人记载为委托执行人
            performerId = ptmBacklog.getPerformerId();
            performerName = ptmBacklog.getPerformerName();


            // 当前用户获取信息
            String currentUserId = authoredUser.getUserId();
            String currentUserName = authoredUser.getUserName();

            // 获取当前卡片的执行人信息
            if ("agent".equals(authoredUser.getIdentityType())) {
                // The agent check runs first, so an agent identity wins even when the backlog
                // performer equals the current user. Such a submitter gives performerType 998,
                // with the agent user taken from the token lookup.
                IdentityUser identityUser = tokenVerifyService.queryIdentityUser(authoredUser.getToken());

                if (identityUser != null) {
                    performerType = 998;
                    agentPerformerId = identityUser.getAgentUserId();
                    agentPerformerName = identityUser.getAgentUserName();
                }
            } else if (performerId.equals(currentUserId)) {
                // The backlog's own performer submitting gives type 0 with no agent fields. A null
                // performerId on the backlog throws here, which ends the event in the handler's
                // catch.
                performerType = 0;
            } else {
                // Anyone else gives type 1 with themselves recorded as the agent. Example: backlog
                // performer u1 and non-agent submitter u2 give type 1, agentPerformerId u2.
                performerType = 1;
                agentPerformerId = currentUserId;
                agentPerformerName = currentUserName;
            }
        }

        for (SubmitActionDTO a : actionList) {
            SubmitExecuteContext executeContext = a.getAction().getExecuteContext();
            if (executeContext != null && executeContext.getPtmData() != null) {
                Long workitemId = MapUtils.getLong(executeContext.getPtmData(), "ptmWorkItemId");
                Long backlogId = MapUtils.getLong(executeContext.getPtmData(), "ptmBacklogId");
                // Each lookup feeds the next: the work item gives the activity id, and the
                // activity gives the task and project ids. A null at any step skips only this
                // action.
                PtmWorkItemRecordBO ptmWorkItemRecordBO = ptmService.getWorkItemRecord(workitemId);
                if (ptmWorkItemRecordBO == null) {
                    continue;
                }
                PtmActivityRecordDTO activityRecordDTO = ptmService.getActivityRecord(ptmWorkItemRecordBO.getActivityId());
                if (activityRecordDTO == null) {
                    continue;
                }

                PtmTaskRecordBO ptmTaskRecordBO = ptmService.getTaskRecord(activityRecordDTO.getTaskId());
                if (ptmTaskRecordBO == null) {
                    continue;
                }
                PtmProjectRecordBO projectRecordDTO = ptmService.getProjectRecord(activityRecordDTO.getProjectId());
                if (projectRecordDTO == null) {
                    continue;
                }

                // String.valueOf on a null Long yields the text "null", so a missing id appears
                // that way in the custom block.
                CustomDTO custom = CustomDTO.builder()
                        .projectCode(projectRecordDTO.getProjectDefCode())
                        .taskCode(ptmTaskRecordBO.getTaskDefCode())
                        .taskName(ptmTaskRecordBO.getTaskName())
                        .ptmWorkitemId(String.valueOf(workitemId))
                        .backlogId(String.valueOf(backlogId))
                        .build();


                // appId is fixed to "atmc". taskCardId uses this action's backlog id, while the
                // performer fields come from the first action's backlog. operateTime is taken as
                // each message is built, so messages in one event can differ slightly.
                DevopsTaskOperationMqDTO message = DevopsTaskOperationMqDTO.builder()
                        .appId("atmc")
                        .traceId(projectRecordDTO.getTraceId())
                        .performerId(Arrays.asList(performerId))
                        .performerName(Arrays.asList(performerName))
                        .activityUID(activityRecordDTO.getBpmActivityUid())
                        .activityType(activityRecordDTO.getBpmnType())
                        .activityName(activityRecordDTO.getActivityName())
                        .processSerialNumber(projectRecordDTO.getProcessSerialNumber())
                        .sourceNo(projectRecordDTO.getSourceIds())
                        .taskUid(ptmTaskRecordBO.getBpmTaskUid())
                        .taskCardId(backlogId)
                        .operate(a.getAction().getTitle())
                        .operateTime(LocalDateTime.now())
                        .tenantId(projectRecordDTO.getTenantId())
                        .performerType(performerType)
                        .agentPerformerId(agentPerformerId)
                        .agentPerformerName(agentPerformerName)
                        .custom(custom)
                        .build();

                devopsService.sendTaskSubmitOperationMessage(message);
            }
        }
    }

}
