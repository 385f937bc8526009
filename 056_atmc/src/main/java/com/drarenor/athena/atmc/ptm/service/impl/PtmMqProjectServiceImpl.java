/*
 * Applies project-card and project messages from PTM to local state and fans them out as events on
 * the async local event bus. A card message changes the local project-card table according to its
 * operation: ADD inserts a full card, CHANGE reassigns the person in charge, CLOSE stores the
 * closing state, and any other operation throws. Two events follow: the raw card event, then a
 * translated change event built from the stored card. That second step sits in a try block, so a
 * lookup or translation failure is only logged. Project messages drive the trace backlog of the
 * original task: ADD marks it started and notifies pinning users, CLOSE tries to close it and
 * posts an end event, and CHANGE only logs.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.atmc.asa.service.AsaService;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.project.ProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmProjectDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmUserDTO;
import com.drarenor.athena.atmc.enentbus.AsaPtmProjectCardEndEvent;
import com.drarenor.athena.atmc.common.event.PtmProjectCardEvent;
import com.drarenor.athena.atmc.event.service.EventSendService;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskCardDataDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.drarenor.athena.atmc.pinning.service.TaskPinningUserService;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmProjectChangeEvent;
import com.drarenor.athena.atmc.ptm.model.PtmProjectCardDataDTO;
import com.drarenor.athena.atmc.ptm.model.PtmProjectCardMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmProjectMessageDTO;
import com.drarenor.athena.atmc.ptm.model.PtmTraceBacklogDTO;
import com.drarenor.athena.atmc.ptm.service.PtmMqProjectService;
import com.drarenor.athena.atmc.ptm.service.PtmProjectTransformService;
import com.google.common.eventbus.AsyncEventBus;

import java.time.LocalDateTime;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PtmMqProjectServiceImpl implements PtmMqProjectService {

    private static final Logger log = LoggerFactory.getLogger(PtmMqProjectServiceImpl.class);

    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    /**
     * Guava's AsyncEventBus hands each posted event to subscribers on its executor, so post
     * returns before handlers run and their failures do not reach these methods.
     */
    @Autowired
    private AsyncEventBus localEventBus;

    @Autowired
    private PtmService ptmService;

    @Autowired
    private PtmTraceBacklogServiceImpl ptmTraceBacklogService;

    @Autowired
    private PtmProjectTransformService ptmProjectTransformService;

    @Autowired
    protected UserService userService;

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private EventSendService eventSendService;

    @Autowired
    private TaskPinningUserService taskPinningUserService;

    @Autowired
    private AsaService asaService;

    /**
     * 接收PTM消息_处理消息_项目卡同步
     */
    @Override
    public void processProjectCardMessage(PtmProjectCardMessageDTO message, AuthoredUser user) {
        log.info("接收ptm消息_处理消息_项目卡消息_入参:message={}", JSON.toJSONString(message));
        PtmUserDTO ptmUserDTO = message.getUser();
        PtmProjectCardDataDTO cardDataDTO = message.getData();
        PtmProjectCardDTO cardDTO = cardDataDTO.getProjectCard();
        // The log key joins the authenticated user's tenant id and the card id with a semicolon,
        // while the stored row takes its tenant from the PTM user in the message.
        LogDto logDto = new LogDto(
                "开始处理PTM项目卡消息,项目卡id:" + cardDTO.getId(),
                user.getTenantId() + ";" + cardDTO.getId());
        log.info(logDto.toString());

        // Stays null unless the operation is ADD; the later step reloads the row by id in that
        // case.
        PtmProjectCard projectCard = null;
        // 处理项目卡
        if (PtmMqOperation.ADD.equals(message.getOperation())) {
            // ADD builds the full row from the message: read count and favorite start at 0, and
            // the Boolean hidden flag becomes 0 or 1.
            projectCard = PtmProjectCard.builder()
                    .id(cardDTO.getId())
                    .projectCode(cardDTO.getProjectCode())
                    .projectName(cardDTO.getProjectName())
                    .tenantId(ptmUserDTO.getTenantId())
                    .tenantName(ptmUserDTO.getTenantName())
                    .personInCharge(cardDTO.getPersonInCharge())
                    .personInChargeName(cardDTO.getPersonInChargeName())
                    .startTime(cardDTO.getStartTime())
                    .endTime(cardDTO.getEndTime())
                    .completedReport(cardDTO.getCompletedReport())
                    .state(cardDTO.getState())
                    .readCount(0)
                    .favorite(0)
                    .engineType(cardDTO.getEngine())
                    .targetId(cardDTO.getTargetId())
                    .targetName(cardDTO.getTargetName())
                    .name(cardDTO.getName())
                    .hide(convertHidden(cardDTO.getHidden()))
                    .build();
            int count = ptmProjectCardMapper.insert(projectCard);
            log.info("接收ptm消息_处理消息_项目卡消息_新增数据入表:{} 条", count);
        } else if (PtmMqOperation.CHANGE.equals(message.getOperation())) {
            // CHANGE carries only the id, the new person in charge and that person's name, plus a
            // fresh modify date; no other column is set on this object.
            PtmProjectCard projectCard1 = PtmProjectCard.builder()
                    .id(cardDTO.getId())
                    .personInCharge(cardDTO.getPersonInCharge())
                    .personInChargeName(cardDTO.getPersonInChargeName())
                    .build();
            projectCard1.setModifyDate(LocalDateTime.now());
            int count = ptmProjectCardMapper.reassign(projectCard1);
            log.info("接收ptm消息_处理消息_项目卡消息_修改数据入表:{} 条", count);
        } else if (PtmMqOperation.CLOSE.equals(message.getOperation())) {
            // CLOSE writes only the state sent in the message and the current time for the given
            // card id.
            Integer count = ptmProjectCardMapper.closeProjectCard(cardDTO.getId(), cardDTO.getState(),LocalDateTime.now());
            log.info("接收ptm消息_处理消息_项目卡消息_结束数据入表:{} 条", count);
        } else {
            // 操作有误，抛出错误
            throw ErrorCodeEnum.PTM_NOT_SUPPORT_OPERATE_TYPE.getBusinessException();
        }

        // 触发事件：项目卡变更
        PtmProjectCardEvent event = PtmProjectCardEvent.builder()
                .authoredUser(user)
                .projectCard(cardDTO)
                .project(cardDataDTO.getProject())
                .operation(message.getOperation())
                .relatedUsers(cardDataDTO.getRelatedUsers())
                .build();
        log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectCardEvent_入参:event={}", JSON.toJSONString(event));
        // Posted only after the table write succeeded, since an unsupported operation throws
        // before this point and no event is sent.
        localEventBus.post(event);
        log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectCardEvent_结束");

        // Failures from here on are caught and logged at warn level, so the table change and the
        // first event stand even if the change event is never sent.
        try {
            log.info("【processProjectCardMessage-cardDTO】：{}",cardDTO);
            //根据对象转换项目卡类
            if(projectCard == null){
                // For CHANGE and CLOSE the row is read back by id, so the translated card reflects
                // the update just applied.
                projectCard = ptmProjectCardMapper.selectById(cardDTO.getId());
            }
            // The person in charge comes from the message rather than the stored row.
            ProjectCardDTO projectCardDTO = ptmProjectTransformService.translateProjectCardForMQTT(projectCard, cardDTO.getPersonInCharge());
            //组成project卡的修改事件
            PtmProjectChangeEvent ptmProjectChangeEvent=new PtmProjectChangeEvent();
            ptmProjectChangeEvent.setProject(projectCardDTO);
            ptmProjectChangeEvent.setOperation(message.getOperation());
            ptmProjectChangeEvent.setAuthoredUser(user);
            ptmProjectChangeEvent.setPtmMqType(message.getType());
            log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectChangeEvent_入参:ptmProjectChangeEvent={}", JSON.toJSONString(ptmProjectChangeEvent));
            //事件发送
            localEventBus.post(ptmProjectChangeEvent);
            log.info("接收ptm消息_处理消息_项目卡消息_event发送_PtmProjectChangeEvent_结束");
            log.info("【processProjectCardMessage-ptmProjectChangeEvent】：{}",ptmProjectChangeEvent);
        }catch (Exception ex){
            log.warn("processProjectCardMessage-projectCardDTO:{}",ex);
        }
        log.info("接收ptm消息_处理消息_项目卡消息_结束");
    }

    /**
     * Maps the optional flag to a column value: null gives 0, true gives 1, false gives 0.
     */
    private Integer convertHidden(Boolean hidden) {
        if (null == hidden) {
            return 0;
        }
        return hidden ? 1 : 0;
    }

    /**
     * 接收PTM消息_处理消息_项目消息同步
     */
    @Override
    public void processProjectMessage(PtmProjectMessageDTO message, AuthoredUser user) {
        log.info("接收ptm消息_处理消息_项目消息_入参:message={}", JSON.toJSONString(message));
        PtmProjectDTO projectDTO = message.getData().getProject();

        // 处理项目
        if (PtmMqOperation.ADD.equals(message.getOperation())) {
            log.info("接收ptm消息_处理消息_项目消息_新增项目");
            // 回查异常待办，更新待办为开始插旗
            PtmTraceBacklogDTO ptmTraceBacklog = getTraceBacklogData(projectDTO);
            ptmTraceBacklogService.updateBacklogState(ptmTraceBacklog);
            //通知插旗-处理人
            taskPinningUserService.noticeTaskPinning(projectDTO.getNotifyParty(), projectDTO.getProjectCardId(), user, projectDTO.getPersonInCharge());
        } else if (PtmMqOperation.CHANGE.equals(message.getOperation())) {
            // Any operation other than ADD, CHANGE or CLOSE falls through to the final log without
            // an error, unlike card messages.
            log.info("接收ptm消息_处理消息_项目消息_更新项目");
            // 修改项目，无其它做处理
        } else if (PtmMqOperation.CLOSE.equals(message.getOperation())) {
            log.info("接收ptm消息_处理消息_项目消息_关闭项目");
            // 回查异常待办，更新待办为结束插旗
            PtmTraceBacklogDTO ptmTraceBacklog = getTraceBacklogData(projectDTO);
            ptmTraceBacklogService.tryCloseBacklog(ptmTraceBacklog);

            // 触发事件：项目卡结束
            AsaPtmProjectCardEndEvent event = AsaPtmProjectCardEndEvent.builder()
                    .authoredUser(user)
                    .ptmProjectDTO(projectDTO)
                    .build();
            log.info("接收ptm消息_处理消息_项目消息_event发送_AsaPtmProjectCardEndEvent_入参:event={}", JSON.toJSONString(event));
            localEventBus.post(event);
            log.info("接收ptm消息_处理消息_项目消息_event发送_AsaPtmProjectCardEndEvent_结束");
        }
        log.info("接收ptm消息_处理消息_项目消息_结束");
    }

    /**
     * Builds trace data only when the project's data map holds originalBacklogId, else returns
     * null. That id is looked up as a PTM work item; if one exists, its backlog id replaces the
     * original. The project record supplies the process serial number, and the task data comes
     * from the work item's activity or else from the backlog id. Example: data
     * {"originalBacklogId": 42}, work item found with backlog id 7, gives originalBacklogId 7,
     * task data by that item's activity id, and the work item id from the work item record.
     */
    private PtmTraceBacklogDTO getTraceBacklogData(PtmProjectDTO projectDTO) {
        if (!MapUtils.isEmpty(projectDTO.getData()) && projectDTO.getData().containsKey("originalBacklogId")) {
            // MapUtils.getLong accepts a Number or a parseable string and yields null when the
            // value cannot be converted.
            Long originalBacklogId = MapUtils.getLong(projectDTO.getData(), "originalBacklogId");

            // 调用PTM接口，查询处理人待办记录
            PtmWorkItemRecordBO ptmWorkItemRecord = ptmService.getWorkItemRecord(originalBacklogId);
            if (ptmWorkItemRecord != null) {
                originalBacklogId = ptmWorkItemRecord.getBacklogId();
            }
            PtmProjectRecordBO ptmProjectRecord = ptmService.getProjectRecord(projectDTO.getId());

            PtmTraceBacklogDTO traceBacklogDTO = PtmTraceBacklogDTO.builder()
                    .projectId(projectDTO.getId())
                    .projectState(projectDTO.getState())
                    .projectSubState(projectDTO.getSubState())
                    .projectData(projectDTO.getData())
                    .processSerialNumber(ptmProjectRecord.getProcessSerialNumber())
                    .originalBacklogId(originalBacklogId)
                    .build();

            PtmTaskCardDataDTO ptmTaskCardDataDTO = null;
            if (ptmWorkItemRecord != null) {
                // Both task-data lookups pass an empty string as their second argument.
                ptmTaskCardDataDTO = ptmService.getTaskDataByActivityId(ptmWorkItemRecord.getActivityId(), "");
            } else {
                List<PtmTaskCardDataDTO> list = ptmService.getTaskDataByBacklogId(originalBacklogId, "");
                if (CollectionUtils.isNotEmpty(list)) {
                    // When the backlog has several task-data entries, only the first is used.
                    ptmTaskCardDataDTO = list.get(0);
                }
            }

            if (ptmTaskCardDataDTO != null) {
                traceBacklogDTO.setOriginalProjectId(ptmTaskCardDataDTO.getProjectId());
                traceBacklogDTO.setOriginalTaskData(ptmTaskCardDataDTO.getData());
                traceBacklogDTO.setOriginalTaskStateData(ptmTaskCardDataDTO.getDataState());
                traceBacklogDTO.setOriginalTaskId(ptmTaskCardDataDTO.getTaskId());
                traceBacklogDTO.setOriginalActivityId(ptmTaskCardDataDTO.getActivityId());
                // The original work item id comes from the work item record when one was found,
                // else from the task data.
                if (ptmWorkItemRecord != null) {
                    traceBacklogDTO.setOriginalWorkItemId(ptmWorkItemRecord.getId());
                } else {
                    traceBacklogDTO.setOriginalWorkItemId(ptmTaskCardDataDTO.getWorkItemId());
                }
            }
            return traceBacklogDTO;
        }
        return null;
    }

}
