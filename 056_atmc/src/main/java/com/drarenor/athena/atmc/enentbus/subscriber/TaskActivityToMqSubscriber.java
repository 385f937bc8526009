/*
 * Turns each activity event into an MQ message. The payload is built from the event's activity,
 * task, BPM node, process and optional backlog, then handed, together with the event's operator
 * type, to the MQ sending service. Events without a task, activity, process or activity definition
 * are dropped. The authored user is placed into the auth context before the payload is built.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.bpm.SdMqType;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.enentbus.ActivityEvent;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.proxy.mq.SendMqMessageService;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 小助手任务中心
 * 任务节点指派给用户：发送MQ消息
 */
@Component
public class TaskActivityToMqSubscriber {

    private static final Logger log = LoggerFactory.getLogger(TaskActivityToMqSubscriber.class);

    /**
     * The proxy that publishes the built payload, given the operator type and the authored user.
     */
    @Autowired
    SendMqMessageService sendMqMessageService;

    /**
     * Logs every event's content at info level before processing. Any exception is logged with
     * that content and not rethrown.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void activityChangedHandle(ActivityEvent event){
        try {
            log.info("发送MQ任务消息，event:{}",event.getContent());
            processEvent(event);
        } catch (Exception ex) {
            log.warn("发送MQ任务消息 error:{}, stack:{}，event:{}",ex,ex.getStackTrace(),event.getContent());
        }
    }

    private void processEvent(ActivityEvent event) {
        ActivityEventDTO eventDTO = event.getContent();
        Activity activity = eventDTO.getActivity();
        BpmActivity bpmActivity = eventDTO.getBpmActivity();
        BpmProcess bpmProcess = eventDTO.getBpmProcess();
        ActivityDefine activityDefine = eventDTO.getActivityDefine();
        Task task = eventDTO.getTask();
        // The same guard as the notification subscriber: an incomplete event produces no MQ
        // message.
        if(task==null||activity==null||bpmProcess==null||activityDefine==null){
            return;
        }

        // The backlog is optional. When it is absent, the payload's backlogId is null rather than
        // a string.
        Backlog backlog = eventDTO.getBacklog();
        AuthoredUser authoredUser = event.getAuthoredUser();
        // 设置authoredUser, ---session中有用户信息
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        //构建MQ消息主体
        TaskActivityMqDTO taskActivityMqDTO = TaskActivityMqDTO.builder()
                .activityId(activity.getId().toString())
                .activityTemplateId(activityDefine.getTmActivityId())
                .actualEndTime(activity.getActualEndTime())
                .actualStartTime(activity.getActualStartTime())
                .companyId("")
                .businessUnit(bpmActivity.getBusinessUnit())
                .subTaskId(task.getId().toString())
                .endTime(activity.getEndTime())
                .exception(activity.getException())
                .subTaskTemplateId(task.getTmTaskId())
                .processVar(bpmActivity.getData())
                .personIds(bpmActivity.getPerformerId())
                .sourceIds(task.getSourceIds())
                .sourceName(task.getSourceName())
                .startTime(activity.getStartTime())
                .state(bpmActivity.getState())
                .targetDate(bpmProcess.getDueDate())
                .tenantId(task.getTenantId())
                .processSerialNumber(bpmProcess.getProcessSerialNumber())
                .compositionId(bpmProcess.getCompositionId())
                .backlogId(backlog==null?null:backlog.getId().toString())
                .type("activity").build();

        // 按流程配置，使用BPM节点ID作为activityId
        if(Objects.equals(bpmProcess.getSdMqType(), SdMqType.IdOfBpmActivity.getValue())){
            // When the process's SdMqType equals the IdOfBpmActivity value, activityId carries the
            // BPM node's ID instead of the activity's ID. A null SdMqType fails Objects.equals and
            // keeps the activity ID.
            taskActivityMqDTO.setActivityId(bpmActivity.getId().toString());
        }

        //调用发送MQ消息的proxy
        sendMqMessageService.send(event.getOperatorType(), taskActivityMqDTO, authoredUser);
    }
}
