/*
 * Turns PTM data-consistency messages into events on a Guava AsyncEventBus. Only ADD and CLOSE
 * operations are acted on: the project part goes to processProject when present, and otherwise the
 * work-item part goes to processWorkItem. processWorkItem reads the backlog record through
 * PtmService, merges it with the work item's ids, the user's tenant and the message locale, and
 * posts a PtmDataConsistencyWorkItemEvent. The only fields are the injected bus and service, so no
 * per-message state is kept.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import cn.hutool.core.map.MapUtil;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmDataConsistencyWorkItemEvent;
import com.drarenor.athena.atmc.ptm.model.PtmDataConsistencyMessageDTO;
import com.drarenor.athena.atmc.ptm.service.PtmMqDataConsistencyService;
import com.google.common.eventbus.AsyncEventBus;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PtmMqDataConsistencyServiceImpl implements PtmMqDataConsistencyService {
    private static final Logger log = LoggerFactory.getLogger(PtmMqDataConsistencyServiceImpl.class);

    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private PtmService ptmService;
    /**
     * The message, message.getData() and user must be non-null, because each is dereferenced
     * before any check; the work-item branch also needs message.getUser() to be non-null.
     */
    @Override
    public void processDataConsistencyMessage(PtmDataConsistencyMessageDTO message, AuthoredUser user) {
        log.info("接收ptm消息_处理消息_数据一致性消息_入参:message={}",JSON.toJSONString(message));
        // Without a work item the id is logged as "0", so a project-only message logs the key
        // tenantId;0.
        String backlogId = String.valueOf(message.getData().getWorkItem() == null?0L:message.getData().getWorkItem().getBacklogId());
        LogDto logDto = new LogDto("处理PTM数据一致性消息，待办Id：" + backlogId, user.getTenantId() + ";" + backlogId);
        log.info(logDto.toString());
        // Any other or null operation writes only the start and end logs. Because equals is called
        // on the constant, a null operation does not throw.
        if(PtmMqOperation.ADD.equals(message.getOperation()) || PtmMqOperation.CLOSE.equals(message.getOperation())){
            PtmDataConsistencyMessageDTO.MqData mqData = message.getData();
            //处理项目卡片
            if(mqData.getProject() != null){
                // The project part takes precedence, so when a message carries both a project and
                // a work item, the work item is not handled.
                this.processProject(user,mqData.getProject(), message.getOperation());
            }else if(mqData.getWorkItem() != null){
                //locale从message的user里获取
                this.processWorkItem(user, mqData.getWorkItem(), message.getOperation(),message.getUser().getLocale());
            }
        }
        log.info("接收ptm消息_处理消息_数据一致性消息_结束");
    }

    private void processWorkItem(AuthoredUser user, PtmDataConsistencyMessageDTO.WorkItem workItem, PtmMqOperation operation, String locale) {
        log.info("接收ptm消息_处理消息_数据一致性消息_workItem事件_入参:workItem={}", JSON.toJSONString(workItem));
        String backlogId = String.valueOf(workItem.getBacklogId());
        LogDto logDto = new LogDto("处理PTM数据一致性消息workItem事件，待办Id：" + backlogId, user.getTenantId() + ";" + backlogId);
        log.info(logDto.toString());
        // The performer, closed state and times come from this fetched record, not from the
        // message.
        PtmBacklogRecordDTO ptmBacklogRecordDTO = ptmService.getBacklogRecord(workItem.getBacklogId());
        log.info("任务卡信息：{}", ptmBacklogRecordDTO);
        // When no record is found, nothing is posted and only the logs above remain.
        if(ptmBacklogRecordDTO != null){
            // The ids come from the work item and tenantId from the user. uploadAttachmentFlag
            // falls back to false when data is null or lacks the key, because hutool's
            // MapUtil.getBool returns the default in both cases.
            PtmBacklogMessageDTO.Backlog backlog = PtmBacklogMessageDTO.Backlog.builder()
                    .backlogId(workItem.getBacklogId())
                    .workItemId(workItem.getId())
                    .activityId(workItem.getActivityId())
                    .projectCardId(workItem.getProjectCardId())
                    .taskId(workItem.getTaskId())
                    .projectId(workItem.getProjectId())
                    .tenantId(user.getTenantId())
                    .performerId(ptmBacklogRecordDTO.getPerformerId())
                    .performerName(ptmBacklogRecordDTO.getPerformerName())
                    .closed(ptmBacklogRecordDTO.getClosed())
                    .closedTime(ptmBacklogRecordDTO.getClosedTime())
                    .taskDefCode(ptmBacklogRecordDTO.getTaskDefCode())
                    .taskName(ptmBacklogRecordDTO.getName())
                    .planEndTime(ptmBacklogRecordDTO.getPlanEndTime())
                    .startTime(ptmBacklogRecordDTO.getStartTime())
                    .createTime(ptmBacklogRecordDTO.getCreateTime())
                    .uploadAttachmentFlag(MapUtil.getBool(workItem.getData(), "uploadAttachmentFlag", false))
                    .locale(locale)
                    .build();
            // Reading the Excel keys from a null data map would throw NullPointerException, so
            // this guard is needed.
            if(null != workItem.getData()) {
                //存结构化数据的配置信息
                if (null != workItem.getData().get("excelStrucSetting")) {
                    // Serialising the value to JSON and parsing it back converts whatever the map
                    // holds into typed excelSettingDTO objects.
                    backlog.setExcelStrucSetting(JsonUtils.jsonToListObject(JsonUtils.objectToString(workItem.getData().get("excelStrucSetting")), PtmBacklogMessageDTO.excelSettingDTO.class));
                }
                //存结构化数据信息
                if (null != workItem.getData().get("excelSourceData")) {
                    backlog.setExcelSourceData(JsonUtils.jsonToListObject(JsonUtils.objectToString(workItem.getData().get("excelSourceData")), JSONObject.class));
                }
            }
            // The event carries both the merged backlog and the raw work item, so subscribers can
            // still read fields that were not copied.
            PtmDataConsistencyWorkItemEvent workItemEvent = PtmDataConsistencyWorkItemEvent.builder()
                    .authoredUser(user)
                    .operation(operation)
                    .backlog(backlog)
                    .workItem(workItem)
                    .build();
            log.info("接收ptm消息_处理消息_数据一致性消息_event发送_PtmDataConsistencyWorkItemEvent_入参:workItemEvent={}",JSON.toJSONString(workItemEvent));
            // AsyncEventBus runs subscribers on its executor, so they may finish after this method
            // returns and their exceptions do not reach this caller.
            asyncEventBus.post(workItemEvent);
            log.info("接收ptm消息_处理消息_数据一致性消息_event发送_PtmDataConsistencyWorkItemEvent_结束");
            log.info("接收ptm消息_处理消息_数据一致性消息_workItem事件_结束");
        }
    }

    private void processProject(AuthoredUser user, PtmDataConsistencyMessageDTO.Project project, PtmMqOperation operation) {

    }

}
