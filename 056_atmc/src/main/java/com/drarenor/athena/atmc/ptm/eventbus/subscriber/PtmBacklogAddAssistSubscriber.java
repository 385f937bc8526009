/*
 * Assigns assistant performers to newly added backlogs that arrive through a Guava EventBus. It
 * acts only on type 0 backlogs of reply-category tasks whose data resolves to an email plan.
 * processEvent loads the task and project records and asks BpmActivityService for the contact
 * type; Normal contacts must also pass the auxiliary name-list check. AuxiliaryService supplies
 * the candidate users, and disabled candidates may be replaced by their employee agents from
 * EocService. If nobody is found, an exception message goes to DevopsService, and non-Normal
 * contacts fall back to the project's person in charge. The event's user sits in
 * AppAuthContextHolder only while one event is processed.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.auxiliary.service.AuxiliaryService;
import com.drarenor.athena.atmc.common.domain.assisant.AddAssistantRes;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.WorkitemAppendixType;
import com.drarenor.athena.atmc.common.service.bpm.BpmActivityService;
import com.drarenor.athena.atmc.common.service.bpmworkitemappendix.BpmWorkitemAppendixService;
import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskCategoryEnum;
import com.drarenor.athena.atmc.devops.model.CustomDTO;
import com.drarenor.athena.atmc.devops.model.DevopsErrorType;
import com.drarenor.athena.atmc.devops.model.DevopsExceptionMqDTO;
import com.drarenor.athena.atmc.devops.model.DevopsExceptionType;
import com.drarenor.athena.atmc.devops.service.DevopsService;
import com.drarenor.athena.atmc.enentbus.PtmBacklogEvent;
import com.drarenor.athena.atmc.http.constant.ErrorCodeEnum;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmAssistBacklogRequestDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.logging.log4j.ThreadContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 待办创建后添加辅助执行者订阅者
 */
@Component
public class PtmBacklogAddAssistSubscriber {

    private static final Logger log = LoggerFactory.getLogger(PtmBacklogAddAssistSubscriber.class);

    @Autowired
    private PtmService ptmService;

    @Autowired
    private BpmActivityService bpmActivityService;

    @Autowired
    private AuxiliaryService auxiliaryService;

    @Autowired
    private BpmWorkitemAppendixService bpmWorkitemAppendixService;

    @Autowired
    private DevopsService devopsService;

    @Autowired
    private EocService eocService;

    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(PtmBacklogEvent event){
        try {
            AppAuthContextHolder.clearContext();
            this.processEvent(event);
        } catch (Exception ex) {
            log.warn("PTM 待办创建后添加辅助执行者 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event);
        } finally {
            AppAuthContextHolder.clearContext();
        }
    }


    private void processEvent(PtmBacklogEvent event) {
        log.info("PtmBacklogAddAssistSubscriber.processEvent.start");
        // A backlog whose type is not 0 stops here, including a null type, because Objects.equals
        // simply returns false for it.
        if(event == null || event.getAuthoredUser() == null || event.getBacklog() == null || !Objects.equals(event.getBacklog().getType(), 0)) {
            return;
        }
        // 不是ADD操作 不处理
        if (!PtmMqOperation.ADD.equals(event.getOperation())) {
            return ;
        }
        AuthoredUser authoredUser = event.getAuthoredUser();
        // Set before any remote lookup, so every call below runs with the event's user in the
        // holder.
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

        PtmBacklogMessageDTO.Backlog backlog = event.getBacklog();


        PtmTaskRecordBO ptmTaskRecord = ptmService.getTaskRecord(backlog.getTaskId());
        if(!Objects.equals(ptmTaskRecord.getTaskDefCategory(), TmTaskCategoryEnum.REPLY.getValue())) {
            return ;
        }
        PtmProjectRecordBO ptmProjectRecordBO = ptmService.getProjectRecord(backlog.getProjectId());

        WorkitemAppendixType workitemAppendixType = WorkitemAppendixType.Normal;

        // The plan field wins when it is present. Only when it is missing or empty does an
        // emailMessage key imply email. For example, data {"emailMessage":{}} gives plan email and
        // continues, while {"plan":"sms","emailMessage":{}} gives sms and returns. The check
        // ignores case, so EMAIL also passes.
        String plan = "";
        // 判断邮件发送有没有辅助联系人
        JSONObject jsonObject = JSONObject.fromObject(ptmTaskRecord.getData());
        if(jsonObject.containsKey("plan")) {
            plan = jsonObject.getString("plan");
        }
        if(StringUtils.isEmpty(plan) && jsonObject.containsKey("emailMessage")){
            plan = "email";
        }
        if(!StringUtils.equalsIgnoreCase(plan, "email")) {
            return;
        }
        JSONObject emailMessage = jsonObject.getJSONObject("emailMessage");

        // 如果邮件发送内含有辅助联系人
        workitemAppendixType = bpmActivityService.getContactsType(authoredUser.getTenantId(), emailMessage, ptmProjectRecordBO.getProjectDefCode());

        // 如果辅助联系人是普通类型的数据
        String tenantId = backlog.getTenantId();
        // A Normal contact goes on only when the task data has a non-blank atmcCustomKey that
        // AuxiliaryService finds on the name list. Every other contact type skips this check. The
        // name-list lookup uses the backlog's tenant, while the contact type above was resolved
        // with the authored user's tenant.
        if(workitemAppendixType == WorkitemAppendixType.Normal) {
            if(!jsonObject.containsKey("atmcCustomKey") ||
                    !StringUtils.isNotBlank(jsonObject.getString("atmcCustomKey"))) {
                return ;
            }
            // 判断数据是否含辅助联系人 不含有也不处理
            String cid = jsonObject.getString("atmcCustomKey");
            if(!auxiliaryService.isExistInNameList(tenantId, cid)) {
                return ;
            }
        }

        List<TmUserResponseDto> assistUsers = new ArrayList<>();
        List<TmUserResponseDto> disableAssistUsers = new ArrayList<>();
        Boolean isSingle = true;

        // 获取辅助执行者
        AddAssistantRes res = auxiliaryService.getAddAssistantList(ptmProjectRecordBO.getProjectDefCode(), ptmTaskRecord.getTaskDefCode(), ptmProjectRecordBO.getPersonInCharge(), ptmTaskRecord);

        // Candidates are split only when the assistant user has at least one identity. Without
        // identities both lists stay empty even if tmUsers is filled, though choosePolicy still
        // decides isSingle.
        if(null != res && null != res.getAssistantUser()) {
            TmUserDTO assistantUser = res.getAssistantUser();
            // 识别辅助执行者是否有效
            if(CollectionUtils.isNotEmpty(assistantUser.getIdentities())) {
                // 辅助执行者
                List<TmUserResponseDto> tmUsers = CollectionUtils.isNotEmpty(res.getTmUsers()) ? res.getTmUsers() : new ArrayList<>();
                // A status of true marks an active user. False or null both go to the disabled
                // list, because BooleanUtils.isTrue returns false for each.
                for (TmUserResponseDto tmUser : tmUsers) {
                    // 不生效的人员状态，单独处理，如果单选(isSingle=true)未获取到生效人员，则处理能获取到代理人的情况
                    if(BooleanUtils.isTrue(tmUser.getStatus())) {
                        assistUsers.add(tmUser);
                        continue;
                    }
                    disableAssistUsers.add(tmUser);
                }
            }
            // 选择策略不是 all 时只取一个
            isSingle = !"all".equals(assistantUser.getChoosePolicy());
        }

        // 存在失效人员，且为多选模式或无生效人员，则尝试获取代理人
        if(CollectionUtils.isNotEmpty(disableAssistUsers) && (!isSingle || CollectionUtils.isEmpty(assistUsers))) {
            // Agents are looked up only when some users are disabled and either the policy is all
            // or no user is active. For example, single mode with one active and two disabled
            // users skips the lookup. All mode appends those two users' agents after the active
            // one, so active users stay first in the list.
            List<String> disableUserIds = disableAssistUsers.stream().map(TmUserResponseDto::getUserId).collect(Collectors.toList());
            List<TmUserResponseDto> employeeAgentUsers = getEmployeeAgentUsers(isSingle, disableUserIds);
            assistUsers.addAll(employeeAgentUsers);
        }

        // 为空则发送一个消息异常中心
        if(CollectionUtils.isEmpty(assistUsers)) {
            // 推送消息给异常中心
            this.sendTaskAssistMessage(backlog, ptmTaskRecord, ptmProjectRecordBO);

        }
        // 且当前联系人是外部情况都是空，则自己执行   无辅助人员、无法提前获取到代理人、确定是外部活动，则自己执行
        if(CollectionUtils.isEmpty(assistUsers) && workitemAppendixType != WorkitemAppendixType.Normal) {

            // Reached only when nobody was found, after the exception message has already been
            // sent. For non-Normal contacts, the project's person in charge becomes the sole
            // assistant. A Normal contact with no assistants ends with nothing assigned.
            TmUserResponseDto assistUser = new TmUserResponseDto();
            assistUser.setUserId(ptmProjectRecordBO.getPersonInCharge());
            assistUser.setUserName(ptmProjectRecordBO.getPersonInChargeName());
            assistUsers.add(assistUser);
        }

        // 当前联系人是外部情况
        if(workitemAppendixType != WorkitemAppendixType.Normal) {
            // For every non-Normal contact, the phone and supplier name are read from the task
            // data and recorded against the backlog id. This happens whether the assistants came
            // from the lookup or from the person-in-charge fallback.
            String phone = bpmActivityService.getContact(jsonObject);
            String supplier = bpmActivityService.getSupplierName(jsonObject);
            bpmWorkitemAppendixService.addReplyTaskByPtmBacklogId(workitemAppendixType, backlog.getBacklogId(), phone, supplier);

        }

        // 发送待办给辅助执行者
        this.sendBacklogToAssistUser(authoredUser, backlog, assistUsers, isSingle);
    }

    /**
     * Sends one addAssistBacklog request per user, in list order, on the backlog's work item. In
     * single mode only the first user gets one, and because of the ordering above that is an
     * active user when one exists. An empty list sends nothing.
     */
    private void sendBacklogToAssistUser(AuthoredUser authoredUser, PtmBacklogMessageDTO.Backlog backlog, List<TmUserResponseDto> assistUsers, Boolean isSingle) {
        if (CollectionUtils.isNotEmpty(assistUsers)) {
            log.info("assistUsers.not.empty,users{}", JsonUtils.objectToString(assistUsers));
            for (TmUserResponseDto assist: assistUsers) {
                PtmAssistBacklogRequestDTO assistRequest = PtmAssistBacklogRequestDTO.builder()
                        .workItemId(backlog.getWorkItemId())
                        .performerId(assist.getUserId())
                        .performerName(assist.getUserName())
                        .build();
                LogDto logDto = new LogDto("PTM待办创建后，添加辅助执行者开始，待办Id：" + backlog.getBacklogId(),
                        authoredUser.getTenantId() + ";" + backlog.getBacklogId());
                log.info(logDto.toString());
                ptmService.addAssistBacklog(assistRequest);

                // 当前执行者和辅助执行者一致，关闭任务卡
                if (StringUtils.equals(assist.getUserId(), backlog.getPerformerId())) {
                    // When the assistant is the backlog's current performer, the original backlog
                    // is closed after the assistant request has gone out.
                    this.closeBacklogWithoutException(backlog.getBacklogId());
                }
                // 取第一个
                if (BooleanUtils.isTrue(isSingle)) {
                    break;
                }
            }
        }
    }

    /**
     * 获取辅助者代理人
     */
    private List<TmUserResponseDto> getEmployeeAgentUsers(boolean isSingle, List<String> userIds) {
        // Looks up employees in batches of at most 100 ids and collects the agent of each employee
        // with a non-blank agentId. For example, 250 ids give the batches [0,100), [100,200) and
        // [200,250). In single mode it stops after the first batch that yields any agent, but
        // returns every agent from that batch, and the caller then uses only the first. Duplicate
        // agents are kept.
        List<TmUserResponseDto> agentUsers = new ArrayList<>();
        int length = userIds.size();
        int maxDataSizePerBatch = 100;
        for(int i = 0; i< length; i+= maxDataSizePerBatch) {
            int toIndex = i + maxDataSizePerBatch;
            if(toIndex > length) {
                toIndex = length;
            }
            log.info("batch consume fromIndex:{} -- toIndex: {} ", i, toIndex);
            List<EocEmployeeDTO> employees = eocService.getEmployees(userIds.subList(i, toIndex), Collections.emptyList());
            if(CollectionUtils.isNotEmpty(employees)) {
                employees.stream().filter(employee -> StringUtils.isNotBlank(employee.getAgentId()))
                        .forEach(employee -> {
                            TmUserResponseDto tmUser = new TmUserResponseDto();
                            tmUser.setUserId(employee.getAgentId());
                            tmUser.setUserName(employee.getAgentName());
                            agentUsers.add(tmUser);
                        });
                if(isSingle && CollectionUtils.isNotEmpty(agentUsers)) {
                    break;
                }
            }
        }
        return agentUsers;
    }



    /**
     * 关闭任务卡
     */
    private void closeBacklogWithoutException(Long backlogId) {
        try{
            // Failures are only logged, so a failed close does not stop the remaining assistants
            // from being processed.
            ptmService.closeBacklogById(Collections.singletonList(backlogId));
        } catch (Exception e) {
            log.error("关闭任务卡失败，backlogId: {}, ex: ",backlogId, e);
        }
    }


    private void sendTaskAssistMessage(PtmBacklogMessageDTO.Backlog backlog,PtmTaskRecordBO ptmTaskRecordDTO, PtmProjectRecordBO projectRecordDTO) {

        // Reports the empty-assistant case as a SolveActivityException with
        // TASK_ASSISTANT_EMPTY_ERROR. Nothing is sent when the activity record or either passed
        // record is missing.
        PtmActivityRecordDTO activityRecordDTO = ptmService.getActivityRecord(backlog.getActivityId());
        if(activityRecordDTO == null) {
            return;
        }
        if(ptmTaskRecordDTO == null || projectRecordDTO == null ) {
            return;
        }

        CustomDTO custom = CustomDTO.builder()
                .projectCode(projectRecordDTO.getProjectDefCode())
                .taskCode(ptmTaskRecordDTO.getTaskDefCode())
                .taskName(ptmTaskRecordDTO.getTaskName())
                .ptmWorkitemId(String.valueOf(backlog.getWorkItemId()))
                .backlogId(String.valueOf(backlog.getBacklogId()))
                .build();

        // Trace id, process serial number and tenant come from the project record, and the
        // activity ids come from the activity record. pinpointId is the log4j ThreadContext value
        // for PtxId, which is null when that key is not set on this thread.
        DevopsExceptionMqDTO message = DevopsExceptionMqDTO.builder()
                .appId("atmc")
                .traceId(projectRecordDTO.getTraceId())
                .exceptionType(DevopsExceptionType.SolveActivityException.getValue())
                .errorCode(ErrorCodeEnum.TASK_ASSISTANT_EMPTY_ERROR.getErrCode())
                .exception(ErrorCodeEnum.TASK_ASSISTANT_EMPTY_ERROR.getBusinessException().getMessage())
                .processSerialNumber(projectRecordDTO.getProcessSerialNumber())
                .processActivityId(activityRecordDTO.getBpmActivityId())
                .processActivityOID(activityRecordDTO.getBpmActivityUid())
                .taskUid(ptmTaskRecordDTO.getBpmTaskUid())
                .tenantId(projectRecordDTO.getTenantId())
                .createdTime(LocalDateTime.now())
                .isError(DevopsErrorType.Error.getValue())
                .custom(custom)
                .pinpointId(ThreadContext.get("PtxId"))
                .build();
        devopsService.sendExceptionMessage(message);
    }
}
