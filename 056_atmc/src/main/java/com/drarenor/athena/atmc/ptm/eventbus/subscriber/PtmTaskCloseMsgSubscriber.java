/*
 * Reacts to a backlog close event by telling the project's person in charge that a task was ended
 * by termination. The bus-facing method wraps processEvent. processEvent puts the event's user
 * into the auth context and fetches the backlog items from the PTM service. It takes the item with
 * the latest closed time and stops unless its sub-state is TERMINATE_CLOSE. It then loads the
 * project record and the task record, skips reply tasks closed with a nonzero type, builds a
 * TerminateBackLogMsgDto from the item, the project and the event's backlog, and hands it to
 * WorkItemMessageService. The auth context is cleared before and after each event.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskCategoryEnum;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmBacklogItemBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.message.domain.TerminateBackLogMsgDto;
import com.drarenor.athena.atmc.message.service.WorkItemMessageService;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmTaskCloseMsgEvent;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 在athena中接收ptm任务关闭的订阅类
 */
@Component
public class PtmTaskCloseMsgSubscriber {

    private static final Logger log = LoggerFactory.getLogger(PtmTaskCloseMsgSubscriber.class);

    @Autowired
    private PtmService ptmService;

    @Autowired
    private WorkItemMessageService workItemMessageService;

    //任务终止关闭 子状态
    private static Integer TERMINATE_CLOSE = 220;

    /**
     * Marked with AllowConcurrentEvents, so the event bus may run this method on several threads
     * at once; no per-event state is kept in fields.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(final PtmTaskCloseMsgEvent event) {
        try {
            // Clearing first means nothing left on a reused thread by earlier work is mixed with
            // this event's user.
            AppAuthContextHolder.clearContext();
            processEvent(event);
        } catch (Exception ex) {
            // Any failure ends the event here with a warning, including one thrown by a remote
            // call; nothing is retried and no message is sent.
            log.warn("PTM 任务关闭后发送消息给当责者 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event);
        } finally {
            // The context is cleared again whether processing returned early, finished or threw,
            // so the thread does not carry the user into later work.
            AppAuthContextHolder.clearContext();
        }
    }

    private void processEvent(PtmTaskCloseMsgEvent event){
        log.info("接收ptm消息_处理消息_PTM待办消息_关闭操作_event发送_PtmTaskCloseMsgEvent_任务关闭后发送消息给当责者_入参:event={}", JSON.toJSONString(event));
        log.info("[close backlog terminate message] start");
        // The user is placed in the context before the checks below, so it is already set when the
        // PTM service is called.
        AuthoredUser authoredUser = event.getAuthoredUser();
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        // 校验event 和 content都不能为空
        if (event != null && event.getAuthoredUser() != null && event.getBacklog() != null
                && PtmMqOperation.CLOSE.equals(event.getOperation())) {
            final PtmBacklogMessageDTO.Backlog backlog = event.getBacklog();
            // 远程调用http接口，获取当前任务的backlog信息
            List<PtmBacklogItemBO> backlogItemList = ptmService.getBacklogByBacklogId(backlog.getBacklogId());

            // A null or empty list skips the message but still reaches the closing log line.
            if (CollectionUtils.isNotEmpty(backlogItemList)) {
                // 获取最新关闭时间的记录
                Optional<PtmBacklogItemBO> latestClosedObject = backlogItemList.stream()
                                                                               .filter(obj -> obj.getClosedTime()
                                                                                   != null)
                                                                               .max(Comparator.comparing(
                                                                                   PtmBacklogItemBO::getClosedTime));
                // Items without a closed time are filtered out before the maximum is taken, so the
                // comparator never sees null. If every item lacks one, the Optional is empty and
                // processing stops here without the closing log.
                if(!latestClosedObject.isPresent()){
                    return ;
                }
                PtmBacklogItemBO dto = latestClosedObject.get();
                // Only the most recent close decides. Example: items closed at 10:00 with
                // sub-state 220 and at 11:00 with another sub-state yield the 11:00 item, so this
                // returns without a message even though an earlier close was a termination.
                if(!TERMINATE_CLOSE.equals(dto.getSubState())){
                    return ;
                }
                // 获取当前的project信息
                PtmProjectRecordBO projectRecordDTO = ptmService.getProjectRecord(backlog.getProjectId());
                // Without a project record there is no person in charge to address, so the event
                // is dropped.
                if (projectRecordDTO == null) {
                    return ;
                }
                // 补全event对应的实体，推送给当责者
                log.info("PTM 任务终止关闭后，给当责者发送消息，租户id:{}，当责者：{}，待办Id：{},",
                    authoredUser.getTenantId(), projectRecordDTO.getPersonInCharge(), backlog.getBacklogId());

                // 判断当前回复是否属于自动关闭
                PtmTaskRecordBO ptmTaskRecord = ptmService.getTaskRecord(backlog.getTaskId());
                // A reply-category task whose latest item has a non-null, nonzero type counts as
                // closed automatically and gets no message. Example: category REPLY with type 1
                // returns here, while type 0 or null goes on to the send.
                if(Objects.equals(ptmTaskRecord.getTaskDefCategory(), TmTaskCategoryEnum.REPLY.getValue()) &&
                    null != dto.getType() && 0 != dto.getType()){
                    return ;
                }

                // Uses the item's own task name and falls back to the task definition name when
                // that is null, empty or whitespace.
                String backlogName = StringUtils.isNotBlank(dto.getTaskName()) ? dto.getTaskName() : dto.getTaskDefName();
                TerminateBackLogMsgDto.Task task = TerminateBackLogMsgDto.Task.builder()
                                                                              .taskName(backlogName)
                                                                              .createTime(dto.getCreateTime())
                                                                              .planEndTime(dto.getPlanEndTime())
                                                                              .tmActivityId(dto.getTaskDefCode())
                                                                              .tmActivityName(dto.getTaskDefName())
                                                                              .closedTime(dto.getClosedTime())
                                                                              .build();

                TerminateBackLogMsgDto.PtmProjectRecord projectRecord = TerminateBackLogMsgDto.PtmProjectRecord.builder()
                                                                                                                .id(
                                                                                                                    projectRecordDTO.getId())
                                                                                                                .projectCardId(
                                                                                                                    projectRecordDTO.getProjectCardId())
                                                                                                                .projectDefName(
                                                                                                                    projectRecordDTO.getProjectDefName())
                                                                                                                .projectName(
                                                                                                                    projectRecordDTO.getProjectName())
                                                                                                                .personInCharge(
                                                                                                                    projectRecordDTO.getPersonInCharge())
                                                                                                                .personInChargeName(
                                                                                                                    projectRecordDTO.getPersonInChargeName())
                                                                                                                .startTime(
                                                                                                                    projectRecordDTO.getStartTime())
                                                                                                                .endTime(
                                                                                                                    projectRecordDTO.getEndTime())
                                                                                                                .build();

                // The event's backlog goes in unchanged next to the task built from the latest
                // closed item and the fetched project record.
                TerminateBackLogMsgDto terminateBackLogMsgDto = TerminateBackLogMsgDto.builder()
                                                                                      .projectRecord(projectRecord)
                                                                                      .task(task)
                                                                                      .backlog(backlog)
                                                                                      .build();
                // The message is sent as the event's user, the same user held in the auth context.
                workItemMessageService.sendBackLogCloseMessage(terminateBackLogMsgDto, authoredUser);
            }
            // Reached after a send or when no items came back; every early return above skips this
            // line.
            log.info("接收ptm消息_处理消息_PTM待办消息_关闭操作_event发送_PtmTaskCloseMsgEvent_任务关闭后发送消息给当责者_结束");
        }
    }
}
