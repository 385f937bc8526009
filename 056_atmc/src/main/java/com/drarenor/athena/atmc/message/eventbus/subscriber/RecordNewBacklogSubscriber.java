/*
 * Turns an activity event that carries a backlog and a list of added work items into one
 * WorkItemMessageDTO and sends it through workItemMessageService, which comes from
 * AbstractRecordMsgSubscriber along with activityDefineMapper. The handler filters the event, sets
 * the event's user as the current auth context, and then calls recordMsg inside a try block.
 * recordMsg builds the project part from the Task, the task part from the backlog and activity
 * definition, and one entry per work item that passes the merge rule. Because of
 * @AllowConcurrentEvents the bus may run the handler on several threads at once; all working data
 * is local to each call.
 */
package com.drarenor.athena.atmc.message.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.enentbus.ActivityEvent;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.message.domain.WorkItemMessageDTO;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RecordNewBacklogSubscriber extends AbstractRecordMsgSubscriber{

    private static final Logger log = LoggerFactory.getLogger(RecordNewBacklogSubscriber.class);

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    @Subscribe
    @AllowConcurrentEvents
    public void handleNewBacklogEvent(ActivityEvent event) {
        // Events without a backlog or without an added-work-item list produce no message. An empty
        // list passes this check and sends a message whose workItemList is empty.
        if(null == event.getContent().getBacklog()){
            return;
        }
        if(null == event.getContent().getAddWorkitemList()){
            return;
        }
        // The task is not null-checked here. A null task fails inside recordMsg, and that failure
        // is caught and logged by the handler.
        Task task = event.getContent().getTask();
        Backlog backlog = event.getContent().getBacklog();
        ActivityDefine activityDefine = event.getContent().getActivityDefine();
        List<BpmActivityWorkitem> workitemList = event.getContent().getAddWorkitemList();

        // Any exception during message building or sending is logged here, so a failure never
        // reaches the event bus or the publisher.
        try {
            AuthoredUser authoredUser = event.getAuthoredUser();
            // The event's user is set as the auth context before recordMsg runs, so the lookups
            // and the send it makes happen under that user.
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            recordMsg(activityDefine,task,backlog,workitemList,authoredUser,event.getHasException());
        }catch (Exception e){
            log.error("RecordNewBacklogSubscriber-recordMsg error, backlogId:{}", backlog.getId(), e);
        }

    }

    /**
     * Builds the message in three parts and sends it with the event's user. It throws if the
     * activity definition cannot be resolved, and the caller catches that.
     */
    private void recordMsg(ActivityDefine activityDefine,Task task,Backlog backlog,
                           List<BpmActivityWorkitem> workitemList, AuthoredUser authoredUser,Boolean hasException) {
        WorkItemMessageDTO.Project project = WorkItemMessageDTO.Project.builder()
                .projectId(task.getId())
                .projectCardId(task.getMainTaskId())
                .projectDefCode(task.getTmTaskId())
                .name(task.getName())
                .startTime(task.getStartTime())
                .endTime(task.getEndTime())
                .emergency(task.getEmergency())
                .personInCharge(task.getPersonInCharge())
                .personInChargeName(task.getPersonInChargeName())
                .engineType(task.getEngineType())
                .build();
        // If the event has no activity definition, it is loaded by backlog id. If that lookup also
        // returns null, the getTmActivityId call below throws.
        ActivityDefine tmpActivityDefine = activityDefine;
        if (null == tmpActivityDefine) {
            tmpActivityDefine = activityDefineMapper.selectByBacklogId(backlog.getId());
        }
        WorkItemMessageDTO.Task taskDTO = WorkItemMessageDTO.Task.builder()
                .planEndTime(backlog.getEndTime())
                .tmActivityId(tmpActivityDefine.getTmActivityId())
                .tmActivityName(tmpActivityDefine.getTmActivityName())
                .hasException(hasException)
                .build();
        List<WorkItemMessageDTO.WorkItem> workItems = new ArrayList<>();
        // Holds a copy that is never reassigned, because the lambda below needs an effectively
        // final variable and tmpActivityDefine may be reassigned above.
        ActivityDefine resolvedActivityDefine = tmpActivityDefine;
        workitemList.forEach(wi -> {
            // Merged activities keep only work items whose groupId is non-null and nonzero. For
            // example, groupIds null, 0 and 7 give one entry, the one with 7. Non-merged
            // activities keep every work item.
            if (resolvedActivityDefine.isMerge()) {
                if (null != wi.getGroupId() && wi.getGroupId().longValue() != 0) {
                    WorkItemMessageDTO.WorkItem workItem = WorkItemMessageDTO.WorkItem.builder()
                            .id(wi.getId())
                            .performerId(wi.getPerformerId())
                            .performerName(wi.getPerformerName())
                            .build();
                    workItems.add(workItem);
                }
            } else {
                WorkItemMessageDTO.WorkItem workItem = WorkItemMessageDTO.WorkItem.builder()
                        .id(wi.getId())
                        .performerId(wi.getPerformerId())
                        .performerName(wi.getPerformerName())
                        .build();
                workItems.add(workItem);
            }

        });
        WorkItemMessageDTO messageDTO = WorkItemMessageDTO.builder()
                .project(project)
                .task(taskDTO)
                .workItemList(workItems)
                .build();
        // Logs the whole outgoing message as JSON just before it is sent.
        log.info("RecordNewBacklogSubscriber-messageDTO:{}",JsonUtils.objectToString(messageDTO));
        workItemMessageService.sendWorkItemMessage(messageDTO,authoredUser);
    }
}
