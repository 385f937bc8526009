/*
 * Builds a Backlog view of a flow-engine workitem and sends reminders to other performers. For
 * each performer, batchRemind resolves the backlog through getBacklogByWorkItemIdForFlowEngine,
 * loads its task, posts an asynchronous record event and sends the reminder directly. The
 * performer object is changed along the way: its backlog id is replaced and its proxy token is
 * set.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.backlog.service.BacklogNoticeParentService;
import com.drarenor.athena.atmc.backlog.service.BpmBacklogNoticeService;
import com.drarenor.athena.atmc.common.dao.BpmActivityMapper;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogPerformerBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.message.eventbus.event.RecordBacklogPerformerNoticeMsgEvent;
import com.google.common.eventbus.AsyncEventBus;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmBacklogNoticeServiceImpl extends BacklogNoticeParentService implements BpmBacklogNoticeService {

    private static final Logger log = LoggerFactory.getLogger(BpmBacklogNoticeServiceImpl.class);

    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    @Autowired
    private BpmActivityMapper bpmActivityMapper;
    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    private BacklogRemindService backlogRemindService;

    @Autowired
    private AsyncEventBus asyncEventBus;
    /**
     * Combines the workitem, its BPM activity and its task into a Backlog, and returns null when
     * the workitem does not exist. Both name and content take the TM activity name; the start time
     * is the activity's create time.
     */
    @Override
    public Backlog getBacklogByWorkItemIdForFlowEngine(BacklogPerformerBO backlogPerformerBO, Long workItemId) {
        BpmActivityWorkitem workitem = bpmActivityWorkitemMapper.selectById(workItemId);
        if (workitem == null) {
            return null;
        }
        BpmActivity activity = bpmActivityMapper.selectByWorkItemId(workItemId);

        Backlog backlog = Backlog.builder().id(workitem.getId())
                .name(activity.getTmActivityName())
                .endTime(activity.getPlanEndTime())
                .startTime(activity.getCreateTime())
                .performerId(workitem.getPerformerId())
                .importance(workitem.getImportance()).content(activity.getTmActivityName())
                .activityCode(activity.getActivityId())
                .tenantId(workitem.getTargetTenantId())
                .taskId(taskMapper.selectPartialByWorkitemSqlId(workitem.getId()).getId())
                .build();
        // A positive group id replaces the workitem id, so workitems in one group share the
        // group's id as their backlog id.
        if (workitem.getGroupId() > 0) {
            backlog.setId(workitem.getGroupId());
        }
        // Writes the resolved backlog id back into the caller's object, so after the call it may
        // hold the group id instead of the workitem id that was passed in.
        backlogPerformerBO.setBacklogId(backlog.getId());
        setProxyToken(backlogPerformerBO, activity.getProxyToken());
        return backlog;
    }

    @Override
    public void batchRemind(List<BacklogPerformerBO> backlogPerformerBO, AuthoredUser authoredUser) {
        backlogPerformerBO.forEach(backlogitem -> {
            // Skips entries where the performer is the current user. In the others, the backlog id
            // field is passed as a workitem id.
            if (!authoredUser.getUserId().equals(backlogitem.getPerformerId())) {
                Backlog backlog = this.getBacklogByWorkItemIdForFlowEngine(backlogitem, backlogitem.getBacklogId());

                Task task = null;
                if (backlog != null) {
                    task = taskMapper.selectById(backlog.getTaskId());
                }
                // A missing task is only logged. The event and the notice below still go out, with
                // a null task and possibly a null backlog.
                if (task == null) {
                    log.warn("查不到对应的task，taskId:{}", backlog != null ? backlog.getTaskId() : null);
                }

                BacklogEventDTO backlogEventDTO = new BacklogEventDTO(backlog, task, null, null, null);
                RecordBacklogPerformerNoticeMsgEvent recordMsgEvent = new RecordBacklogPerformerNoticeMsgEvent(backlogEventDTO, authoredUser);
                recordMsgEvent.setBacklogPerformer(backlogitem);
                // The event is posted to the async bus first, and then the notice is sent
                // synchronously through BacklogRemindService.
                asyncEventBus.post(recordMsgEvent);
                backlogRemindService.sendPerformerNoticeBacklog(backlogitem, backlog, task, authoredUser);
            }
        });
    }


}
