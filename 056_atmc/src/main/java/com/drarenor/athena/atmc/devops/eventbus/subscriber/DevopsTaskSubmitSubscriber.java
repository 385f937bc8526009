/*
 * Reports a failed task submission to the devops side. For each submitted action that carries PTM
 * data, the work item, activity, task and project records are looked up through PtmService. They
 * are combined with the event's error code, exception text and creation time into a
 * DevopsExceptionMqDTO, which is sent through DevopsService. Actions with incomplete records are
 * skipped, and any exception aborts the remaining actions and is only logged.
 */
package com.drarenor.athena.atmc.devops.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.atmc.devops.eventbus.event.TaskSubmitEvent;
import com.drarenor.athena.atmc.devops.model.CustomDTO;
import com.drarenor.athena.atmc.devops.model.DevopsErrorType;
import com.drarenor.athena.atmc.devops.model.DevopsExceptionMqDTO;
import com.drarenor.athena.atmc.devops.model.DevopsExceptionType;
import com.drarenor.athena.atmc.devops.service.DevopsService;
import com.drarenor.athena.atmc.http.domain.action.SubmitActionDTO;
import com.drarenor.athena.atmc.application.dto.response.action.SubmitExecuteContext;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.google.common.eventbus.Subscribe;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DevopsTaskSubmitSubscriber {

    private static final Logger log = LoggerFactory.getLogger(DevopsTaskSubmitSubscriber.class);

    @Autowired
    private DevopsService devopsService;

    @Autowired
    private PtmService ptmService;

    /**
     * 处理任务提交异常事件,异常只记录日志
     *
     * @param event 任务提交异常事件
     */
    @Subscribe
    public void devopsChangedHandle(TaskSubmitEvent event) {
        // Without @AllowConcurrentEvents, the Guava EventBus synchronizes calls to this handler,
        // so this subscriber processes one event at a time. The catch keeps failures from reaching
        // the bus.
        try {
            processEvent(event);
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
        }
    }

    private void processEvent(TaskSubmitEvent event) {
        log.info("任务提交发生异常,发送信息给 业务中间库 ={}", event);
        // The event's user goes into the auth context before the PtmService lookups, and also when
        // the action list turns out to be empty.
        AppAuthContextHolder.getContext().setAuthoredUser(event.getAuthoredUser());
        List<SubmitActionDTO> actionList = event.getActionList();
        if (CollectionUtils.isEmpty(actionList)) {
            return;
        }
        for (SubmitActionDTO a : actionList) {
            SubmitExecuteContext executeContext = a.getAction().getExecuteContext();
            if (executeContext != null && executeContext.getPtmData() != null) {
                // A missing or non-numeric id comes back as null from MapUtils.getLong. A work
                // item lookup that then finds nothing skips the action, and a null backlogId
                // becomes the text "null" in the custom block.
                Long workitemId = MapUtils.getLong(executeContext.getPtmData(), "ptmWorkItemId");
                Long backlogId = MapUtils.getLong(executeContext.getPtmData(), "ptmBacklogId");
                PtmWorkItemRecordBO ptmWorkItemRecordDTO = ptmService.getWorkItemRecord(workitemId);
                if (ptmWorkItemRecordDTO == null) {
                    continue;
                }
                PtmActivityRecordDTO activityRecordDTO = ptmService.getActivityRecord(ptmWorkItemRecordDTO.getActivityId());
                if (activityRecordDTO == null) {
                    continue;
                }

                PtmTaskRecordBO ptmTaskRecordDTO = ptmService.getTaskRecord(activityRecordDTO.getTaskId());
                if (ptmTaskRecordDTO == null) {
                    continue;
                }
                PtmProjectRecordBO projectRecordDTO = ptmService.getProjectRecord(activityRecordDTO.getProjectId());
                if (projectRecordDTO == null) {
                    continue;
                }

                CustomDTO custom = CustomDTO.builder()
                        .projectCode(projectRecordDTO.getProjectDefCode())
                        .taskCode(ptmTaskRecordDTO.getTaskDefCode())
                        .taskName(ptmTaskRecordDTO.getTaskName())
                        .ptmWorkitemId(String.valueOf(workitemId))
                        .backlogId(String.valueOf(backlogId))
                        .build();


                // exceptionType is always SolveActivityException and isError always Error.
                // errorCode, exception and createdTime come from the event rather than the PTM
                // records. pinpointId reads the PtxId entry of the current thread's log4j
                // ThreadContext, which is null if that key was never set on this thread.
                DevopsExceptionMqDTO message = DevopsExceptionMqDTO.builder()
                        .appId("atmc")
                        .traceId(projectRecordDTO.getTraceId())
                        .exceptionType(DevopsExceptionType.SolveActivityException.getValue())
                        .errorCode(event.getErrorCode())
                        .exception(event.getException())
                        .processSerialNumber(projectRecordDTO.getProcessSerialNumber())
                        .processActivityId(activityRecordDTO.getBpmActivityId())
                        .processActivityOID(activityRecordDTO.getBpmActivityUid())
                        .taskUid(ptmTaskRecordDTO.getBpmTaskUid())
                        .tenantId(projectRecordDTO.getTenantId())
                        .createdTime(event.getCreateTime())
                        .isError(DevopsErrorType.Error.getValue())
                        .custom(custom)
                        .pinpointId(ThreadContext.get("PtxId"))
                        .build();

                devopsService.sendExceptionMessage(message);
            }
        }
    }

}
