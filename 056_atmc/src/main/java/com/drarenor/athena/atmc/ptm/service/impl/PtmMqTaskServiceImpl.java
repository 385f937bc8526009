/*
 * Handles PTM messages that have already been decoded and tied to a user: backlog messages,
 * sign-inform messages and work-item messages. For a backlog message it first changes the local
 * ptm backlog table according to the operation: insert on ADD, insert or close on CLOSE, and a
 * performer handover on CHANGE. It then posts a run of events on the shared asynchronous local
 * event bus for downstream subscribers such as the instant-messaging task and project cards. Each
 * post sits in its own try block, so a failure while building one event is logged and the later
 * ones are still attempted. Sign-inform messages are forwarded as a single event, and work-item
 * messages only act on reminder operations.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.calendar.service.CalendarTeamService;
import com.drarenor.athena.atmc.common.constant.PtmBacklogChangeTypeEnum;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.WorkitemCreateType;
import com.drarenor.athena.atmc.common.service.ptm.CommonPtmTransformService;
import com.drarenor.athena.atmc.config.service.ConfigService;
import com.drarenor.athena.atmc.core.meta.enums.ptm.PtmBacklogTypeEnum;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemDO;
import com.drarenor.athena.atmc.enentbus.PtmBacklogEvent;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.drarenor.athena.atmc.notice.service.NoticeUrgeDealService;
import com.drarenor.athena.atmc.permission.service.AppPermissionService;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmProjectChangeEvent;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmSignInformEvent;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmTaskChangeEvent;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmTaskCloseMsgEvent;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmTaskTimelyMsgEvent;
import com.drarenor.athena.atmc.ptm.model.PtmSignInformMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmWorkItemMessageDTO;
import com.drarenor.athena.atmc.ptm.service.PtmMqTaskService;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.google.common.collect.Lists;
import com.google.common.eventbus.AsyncEventBus;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

@Slf4j
@Service
public class PtmMqTaskServiceImpl implements PtmMqTaskService {

    /**
     * Key read from the data map of the PTM task record; when present and non-blank, its value is
     * parsed as the Long calendar team id.
     */
    private static final String CALENDAR_TEAM_ID = "calendar_team_id";

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;
    /**
     * Guava AsyncEventBus: post hands each event to its subscribers on the bus executor, so the
     * posts below return without waiting for handlers, and handler exceptions never reach the try
     * blocks in this class.
     */
    @Autowired
    private AsyncEventBus localEventBus;
    @Autowired
    private PtmService ptmService;
    @Autowired
    private CalendarTeamService calendarTeamService;
    @Autowired
    private PtmTransformService ptmTransformService;
    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;
    @Autowired
    private PtmProjectTransformService ptmProjectTransformService;
    @Autowired
    private NoticeUrgeDealService noticeUrgeDealService;
    @Autowired
    private CommonPtmTransformService commonPtmTransformService;
    @Autowired
    private RabbitTemplate rabbitTemplate;
    @Autowired
    private ConfigService configService;
    @Autowired
    private AppPermissionService appPermissionService;

    /**
     * Applies the operation to local storage, then posts a PtmBacklogEvent, a task-card change
     * event and a project-card change event for every operation. The one exception is an ADD for a
     * backlog id that is already stored, which returns before anything is posted. The message data
     * and backlog are dereferenced directly and must be present.
     */
    @Override
    public void processBacklogMessage(PtmBacklogMessageDTO message, AuthoredUser user) {
        log.info("接收ptm消息_处理消息_PTM待办消息_入参:message={}", JSON.toJSONString(message));
        PtmBacklogMessageDTO.Backlog ptmBacklog = message.getData().getBacklog();

        // Log key is the tenant id and backlog id joined by a semicolon; for example, tenant T1
        // and backlog 42 give T1;42, the same key the insert log below uses.
        LogDto logDto = new LogDto("处理PTM待办项开始，待办Id：" + ptmBacklog.getBacklogId(), user.getTenantId() + ";" + ptmBacklog.getBacklogId());
        log.info(logDto.toString());

        PtmBacklog backlogNew = null;

        //根据operation操作
        if (PtmMqOperation.ADD.equals(message.getOperation())) {
            log.info("接收ptm消息_处理消息_PTM待办消息_新增操作");
            // Duplicate ADD guard: when the backlog id already exists, the method returns at once,
            // so a redelivered ADD neither inserts again nor posts any of the events below.
            if (ptmBacklogMapper.selectById(ptmBacklog.getBacklogId()) != null) {
                return;
            }
            //构建backlog数据
            backlogNew = builderPtmBacklog(ptmBacklog, user);

            LogDto logDtoInsert = new LogDto("待办数据入库，待办Id：" + ptmBacklog.getBacklogId(), user.getTenantId() + ";" + ptmBacklog.getBacklogId());
            log.info(logDtoInsert.toString());
            //保存代办数据
            ptmBacklogMapper.insert(backlogNew);

            //处理ptm待办指派给日历团队
            PtmTaskRecordBO ptmTaskRecord = ptmService.getTaskRecord(ptmBacklog.getTaskId());
            // Calendar assignment runs only when PTM returns a task record; the team id comes from
            // that record's data map, not from the message.
            if (null != ptmTaskRecord){
                assignPtmTaskToCalendarTeam(user, backlogNew, ptmTaskRecord.getData());
            }
            // 即时通讯的对接-构建task的数据并发布事件
            try {
                // The timely-message event re-reads the backlog by id through the transform
                // service, so it must come after the insert above. Any failure here is only
                // logged, and the shared events below still go out.
                Task task = ptmTransformService.translateProjectOrProjectCard(ptmBacklog.getProjectId());
                Backlog backlog = commonPtmTransformService.translateBacklogById(ptmBacklog.getBacklogId());
                log.info("【processBacklogMessage-timely-remind】：task：{}，backlog：{}", task,backlog);
                PtmTaskTimelyMsgEvent ptmTaskTimelyMsgEvent = new PtmTaskTimelyMsgEvent();
                ptmTaskTimelyMsgEvent.setTask(task);
                ptmTaskTimelyMsgEvent.setBacklog(backlog);
                ptmTaskTimelyMsgEvent.setOperation(message.getOperation());
                ptmTaskTimelyMsgEvent.setAuthoredUser(user);
                log.info("接收ptm消息_处理消息_PTM待办消息_新增操作_event发送_PtmTaskTimelyMsgEvent_入参:ptmTaskTimelyMsgEvent={}", JSON.toJSONString(ptmTaskTimelyMsgEvent));
                localEventBus.post(ptmTaskTimelyMsgEvent);
                log.info("接收ptm消息_处理消息_PTM待办消息_新增操作_event发送_PtmTaskTimelyMsgEvent_结束");
            } catch (Exception e) {
                log.warn(e.getMessage());
            }
        } else if (PtmMqOperation.CLOSE.equals(message.getOperation())) {
            log.info("接收ptm消息_处理消息_PTM待办消息_关闭操作");
            // A CLOSE can arrive for a backlog never stored locally; in that case the full row is
            // inserted from the message, closed fields included, instead of being closed.
            if (ptmBacklogMapper.selectById(ptmBacklog.getBacklogId()) == null) {
                //构建backlog数据
                backlogNew = builderPtmBacklog(ptmBacklog, user);

                //保存代办数据
                ptmBacklogMapper.insert(backlogNew);
            } else {
                //关闭代办
                PtmBacklog backlogClose = PtmBacklog.builder().
                        backlogId(ptmBacklog.getBacklogId()).
                        closed(ptmBacklog.getClosed()).
                        closedTime(ptmBacklog.getClosedTime()).build();
                // The close record carries only the id, the closed flag, the closed time and the
                // modify date taken from now.
                backlogClose.setModifyDate(LocalDateTime.now());
                ptmBacklogMapper.closeBacklog(backlogClose);
            }
            // 即时通讯的对接-构建task的数据并发布事件
            try {
                Task task = ptmTransformService.translateProjectOrProjectCard(ptmBacklog.getProjectId());
                log.info("【processBacklogMessage-close-remind】：task：{}，backlog：{}", task,ptmBacklog);
                PtmTaskCloseMsgEvent ptmTaskCloseMsgEvent = new PtmTaskCloseMsgEvent();
                ptmTaskCloseMsgEvent.setTask(task);
                // Unlike the ADD branch, the close event carries the backlog DTO from the message
                // rather than a record re-read from storage.
                ptmTaskCloseMsgEvent.setBacklog(ptmBacklog);
                ptmTaskCloseMsgEvent.setOperation(message.getOperation());
                ptmTaskCloseMsgEvent.setAuthoredUser(user);
                log.info("接收ptm消息_处理消息_PTM待办消息_关闭操作_event发送_PtmTaskCloseMsgEvent_入参:ptmTaskCloseMsgEvent={}", JSON.toJSONString(ptmTaskCloseMsgEvent));
                localEventBus.post(ptmTaskCloseMsgEvent);
                log.info("接收ptm消息_处理消息_PTM待办消息_关闭操作_event发送_PtmTaskCloseMsgEvent_结束");
            } catch (Exception e) {
                log.warn(e.getMessage());
            }
            try {
                // The action-id lookup is deferred until the surrounding transaction commits, so
                // the PTM query and the update run only after the close or insert has been
                // committed. registerSynchronization throws IllegalStateException when no
                // transaction synchronization is active; the catch then logs it and no action id
                // is written.
                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                    @Override
                    public void afterCommit() {
                        String actionId = null;
                        List<PtmWorkItemRecordBO> workItemRecordList = ptmService.getWorkItemRecordByWorkItemIds(Lists.newArrayList(ptmBacklog.getWorkItemId()));
                        log.info(">>>>>workItemRecordList:{}", JSON.toJSONString(workItemRecordList));
                        //是否重复待办需要查询节点id的workItemRecord
                        if (CollectionUtils.isNotEmpty(workItemRecordList)) {
                            // Only the first returned record is consulted, and both createType and
                            // subState must be non-null; any other case leaves actionId null.
                            Integer createType = workItemRecordList.get(0).getCreateType();
                            Integer subState = workItemRecordList.get(0).getSubState();
                            if (Objects.nonNull(createType) && Objects.nonNull(subState)) {
                                if (subState == 360) { //重复任务的子状态
                                    if (WorkitemCreateType.REASSIGN.getCode() == createType) {
                                        actionId = "athena_bpm_reassign_repeat"; //重复待办-重新指派
                                    } else if (WorkitemCreateType.HANDOVER.getCode() == createType) {
                                        actionId = "athena_bpm_handover_repeat"; //重复待办-转交
                                    }
                                }
                            }
                        }
                        // The update runs only when one of the two repeat cases matched. For
                        // example, a matching sub-state with a create type that is neither
                        // reassign nor handover writes nothing.
                        if (StringUtils.isNotBlank(actionId)){
                            ptmBacklogMapper.updateBacklogActionIdByBacklogId(ptmBacklog.getBacklogId(), actionId, LocalDateTime.now());
                        }
                    }
                });
            } catch (Exception e) {
                log.warn("workItemRecordList error", e);
            }
        }else if (PtmMqOperation.OVERDUE.equals(message.getOperation())) {
            log.info("接收ptm消息_处理消息_PTM待办消息_逾时操作");
        }else if (PtmMqOperation.CHANGE.equals(message.getOperation())) {
            log.info("接收ptm消息_处理消息_PTM待办消息_更新操作");
            // Only handover changes touch storage; other change types go straight on to the shared
            // events.
            processBacklogChangeEvent(message, ptmBacklog);
        }
        try {
            //任务下待办数不超过1个时才可创建任务团队
            QueryWrapper<PtmBacklog> queryWrapper = new QueryWrapper<>();
            // For ADD the count includes the row just inserted. A first backlog on a task gives 1,
            // so canCreateTaskTeam is true; a second backlog on the same task gives 2, so it is
            // false.
            queryWrapper.eq("task_id",ptmBacklog.getTaskId());
            boolean canCreateTaskTeam = ptmBacklogMapper.selectCount(queryWrapper) <= 1;

            //增加内部事件发送
            PtmBacklogEvent event = PtmBacklogEvent.builder()
                    .authoredUser(user)
                    .operation(message.getOperation())
                    .backlog(ptmBacklog)
                    .canCreateTaskTeam(canCreateTaskTeam)
                    .build();
            log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmBacklogEvent_入参:event={}", JSON.toJSONString(event));
            localEventBus.post(event);
            log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmBacklogEvent_结束");
        }catch (Exception ex){
            log.warn("baclog-Event:{}",ex);
        }

        //消息即时通讯对接发布 - 即时通讯中任务卡片的对接
        try {
            // For every operation, backlogNew is replaced here by the card view of the stored
            // backlog, and its hide flag is overwritten from the message. A null result or any
            // failure in the transform is caught and logged, and then no task-card event is
            // posted.
            backlogNew = commonPtmTransformService.getBacklogForCard(ptmBacklog.getBacklogId());
            backlogNew.setHide(convertHidden(ptmBacklog.getHidden()));
            log.info("【processBacklogMessage-backlog】：{}",backlogNew);
            TaskCardDTO taskCardDTO = ptmTransformService.translateBacklogForMQTT(backlogNew);
            PtmTaskChangeEvent ptmTaskChangeEvent = new PtmTaskChangeEvent();
            ptmTaskChangeEvent.setOperation(message.getOperation());
            ptmTaskChangeEvent.setAuthoredUser(user);
            ptmTaskChangeEvent.setTaskCardDTO(taskCardDTO);
            ptmTaskChangeEvent.setTaskDefCode(message.getData().getBacklog().getTaskDefCode());
            log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_入参:ptmTaskChangeEvent={}", JSON.toJSONString(ptmTaskChangeEvent));
            localEventBus.post(ptmTaskChangeEvent);
            log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmTaskChangeEvent_结束");
            log.info("【processBacklogMessage-taskCardDTO】：{}",taskCardDTO);
        }catch (Exception ex){
            log.warn("processBacklogMessage-taskCardDTO:{}",ex);
        }


        //发布项目卡片事件，供即时通讯使用
        try {
            // The project card is looked up by the backlog's project card id and rendered for the
            // backlog's performer. The event operation is always CHANGE whatever the backlog
            // operation was, while the message type is passed through unchanged.
            PtmProjectCard projectCard = commonPtmTransformService.getProjectInfo(ptmBacklog.getProjectCardId());
            ProjectCardDTO projectCardDTO = ptmProjectTransformService.translateProjectCardForMQTT(projectCard,ptmBacklog.getPerformerId());
            PtmProjectChangeEvent ptmProjectChangeEvent = new PtmProjectChangeEvent();
            ptmProjectChangeEvent.setProject(projectCardDTO);
            ptmProjectChangeEvent.setOperation(PtmMqOperation.CHANGE);
            ptmProjectChangeEvent.setAuthoredUser(user);
            ptmProjectChangeEvent.setPtmMqType(message.getType());
            log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmProjectChangeEvent_入参:ptmProjectChangeEvent={}", JSON.toJSONString(ptmProjectChangeEvent));
            localEventBus.post(ptmProjectChangeEvent);
            log.info("接收ptm消息_处理消息_PTM待办消息_event发送_PtmProjectChangeEvent_结束");
            log.info("【processProjectCardMessage-projectCardDTO】：{}",projectCardDTO);
        }catch (Exception ex){
            log.warn("processProjectCardMessage-projectCardDTO:{}",ex);
        }
        log.info("接收ptm消息_处理消息_PTM待办消息_结束");
    }

    /**
     * Acts only when the change type is HANDOVER. The performer id and name are replaced only when
     * the backlog is already stored and its stored type passes
     * isReplyAssistOrCrossTenantBacklogType; every other backlog keeps its stored performer.
     */
    private void processBacklogChangeEvent(PtmBacklogMessageDTO message, PtmBacklogMessageDTO.Backlog ptmBacklog) {
        if (Objects.isNull(ptmBacklog)){
            return;
        }
        //change_type字段为handover，表示是被转交的
        if (PtmBacklogChangeTypeEnum.HANDOVER.name().equals(message.getData().getChangeType())){
            Long backlogId = ptmBacklog.getBacklogId();
            PtmBacklog localePtmBacklog = this.ptmBacklogMapper.selectById(backlogId);
            //回复支援或跨租户协作类型的待办，更新为转交后的执行人
            if (Objects.nonNull(localePtmBacklog)
                    && PtmBacklogTypeEnum.isReplyAssistOrCrossTenantBacklogType(localePtmBacklog.getType())){
                this.ptmBacklogMapper.handoverPerformer(Collections.singletonList(ptmBacklog.getBacklogId()), ptmBacklog.getPerformerId(), ptmBacklog.getPerformerName());
            }
        }
    }

    /**
     * Maps the message backlog to a new row. The tenant id and tenant name come from the authored
     * user, while targetTenantId takes the tenant id carried in the message. When PTM returns no
     * work item record, a warning is logged and approvalState stays null, and the row is still
     * built.
     */
    private PtmBacklog builderPtmBacklog(PtmBacklogMessageDTO.Backlog ptmBacklog, AuthoredUser authoredUser){
        PtmWorkItemRecordBO ptmWorkItemRecord = ptmService.getWorkItemRecord(ptmBacklog.getWorkItemId());
        if(ptmWorkItemRecord == null){
            log.warn("获取ptmWorkItemRecord失败：{}", JsonUtils.objectToString(ptmBacklog));
        }
        PtmBacklog backlog = PtmBacklog.builder()
                .backlogId(ptmBacklog.getBacklogId())
                .tenantId(authoredUser.getTenantId())
                .tenantName(authoredUser.getTenantName())
                .targetTenantId(ptmBacklog.getTenantId())
                .projectCardId(ptmBacklog.getProjectCardId())
                .projectId(ptmBacklog.getProjectId())
                .taskId(ptmBacklog.getTaskId())
                .activityId(ptmBacklog.getActivityId())
                .workItemId(ptmBacklog.getWorkItemId())
                .performerId(ptmBacklog.getPerformerId())
                .performerName(ptmBacklog.getPerformerName())
                .closed(ptmBacklog.getClosed())
                .planEndTime(ptmBacklog.getPlanEndTime())
                .taskDefCode(ptmBacklog.getTaskDefCode())
                .taskDefName(ptmBacklog.getTaskDefName())
                .taskName(ptmBacklog.getTaskName())
                .createTime(ptmBacklog.getCreateTime())
                .closedTime(ptmBacklog.getClosedTime())
                .type(ptmBacklog.getType())
                .merge(ptmBacklog.getMerge())
                .hide(convertHidden(ptmBacklog.getHidden()))
                .approvalState(ptmWorkItemRecord == null ? null : commonPtmTransformService.getApprovalState(ptmWorkItemRecord.getCreateType()))
                .build();
        return backlog;
    }

    //ptm待办指派给日历团队
    private void assignPtmTaskToCalendarTeam(AuthoredUser user, PtmBacklog backlog, Map data) {
        // Nothing happens unless the map holds the team key. A value such as "42" gives team id
        // 42. A null or blank value leaves the id null, and the assignment is still made with that
        // null id. A non-numeric value throws NumberFormatException, which propagates out of
        // processBacklogMessage after the insert.
        if (MapUtils.isNotEmpty(data) && data.containsKey(CALENDAR_TEAM_ID)){
            Long calendarTeamId = null;
            if (null != data.get(CALENDAR_TEAM_ID) && StringUtils.isNotBlank(data.get(CALENDAR_TEAM_ID).toString())){
                calendarTeamId = Long.parseLong(data.get(CALENDAR_TEAM_ID).toString());
            }
            // The backlog id is used as the work item id, so the team assignment is keyed by
            // backlog.
            CalendarTeamMemberWorkItemDO calendarWorkItem = new CalendarTeamMemberWorkItemDO();
            calendarWorkItem.setTeamId(calendarTeamId);
            calendarWorkItem.setWorkitemId(backlog.getBacklogId());
            calendarWorkItem.setTenantId(user.getTenantId());
            calendarWorkItem.setWorkitemPerformerId(backlog.getPerformerId());
            calendarWorkItem.setWorkitemPerformerName(backlog.getPerformerName());
            log.info("assignWorkItemToMember--workitem-{}, teamId-{}", calendarWorkItem.getWorkitemId(), calendarTeamId);
            //把该待办指派给日历团队成员
            calendarTeamService.assignWorkItemToMember(user, calendarTeamId, Collections.singletonList(calendarWorkItem));
        }
    }

    /**
     * Maps the Boolean hidden flag to the integer column: true gives 1, false gives 0, and a
     * missing flag also gives 0, the same as false.
     */
    private Integer convertHidden(Boolean hidden) {
        if (null == hidden) {
            return 0;
        }
        return hidden?1:0;
    }

    /**
     * Forwards a sign-inform message as a PtmSignInformEvent that carries the activity and the
     * operation; nothing is stored. A missing activity is still posted and only turns the log id
     * into "0".
     */
    @Override
    public void processSignInformMessage(PtmSignInformMessageDTO message, AuthoredUser user) {
        log.info("接收ptm消息_处理消息_知会消息_入参:message={}", JSON.toJSONString(message));

        //待办Id，用于日志标识
        String backlogId = String.valueOf(message.getData().getActivity() == null ? 0 : message.getData().getActivity().getBacklogId());

        LogDto logDto = new LogDto("处理PTM知会项开始，待办Id：" + backlogId, user.getTenantId() + ";" + backlogId);
        log.info(logDto.toString());

        PtmSignInformEvent event = PtmSignInformEvent.builder()
                .authoredUser(user)
                .activity(message.getData().getActivity())
                .operation(message.getOperation())
                .build();
        log.info("接收ptm消息_处理消息_知会消息_event发送_PtmSignInformEvent_入参:event={}", JSON.toJSONString(event));
        localEventBus.post(event);
        log.info("接收ptm消息_处理消息_知会消息_event发送_PtmSignInformEvent_结束");
        log.info("接收ptm消息_处理消息_知会消息_结束");
    }

    /**
     * Only REMINDER operations do any work, passing the whole message to the urge notice service;
     * every other operation is logged and otherwise ignored. When the work item is absent, the log
     * id becomes "0".
     */
    @Override
    public void processWorkItemMessage(PtmWorkItemMessageDTO message, AuthoredUser user) {
        log.info("接收ptm消息_处理消息_PTM工作项消息_入参:message={}", JSON.toJSONString(message));
        log.info("processWorkItemMessage-message:{}", JsonUtils.objectToString(message));
        //待办Id，用于日志标识
        String backlogId = String.valueOf(message.getData().getWorkItem() == null ? 0 : message.getData().getWorkItem().getBacklogId());

        LogDto logDto = new LogDto("处理PTM工作项消息，待办Id：" + backlogId, user.getTenantId() + ";" + backlogId);
        log.info(logDto.toString());

        if (PtmMqOperation.REMINDER.equals(message.getOperation())) {
            //ptm催办通知消息数据处理
            noticeUrgeDealService.sendUrgeDealNotice(user, message);
        }
        log.info("接收ptm消息_处理消息_PTM工作项消息_结束");
    }

}
