/*
 * Sends reminder notices for a work item carried in a PtmWorkItemMessageDTO. Work items whose
 * source is "asa" become one event for the performer, pushed through AimService. All other work
 * items go through the reminder path. That path first checks with PtmService that the work item
 * has not ended. It then resolves recipients from the item's identities, using EocService lookups
 * where needed, and sends an in-app message, an email, or both, depending on the notice types.
 * Both channels build their content with dealContentMap, in the performer's language.
 */
package com.drarenor.athena.atmc.notice.service;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.http.domain.message.AimEventDO;
import com.drarenor.athena.atmc.http.domain.message.MessageBatchUserDTO;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.emc.SendEmailService;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageReceiverDTO;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDirectEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDutyEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocUserDeptDTO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.notice.NoticeMessageUtil;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.ptm.model.PtmReminderType;
import com.drarenor.athena.atmc.ptm.model.PtmWorkItemMessageDTO;
import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NoticeUrgeDealService {

    private static final Logger log = LoggerFactory.getLogger(NoticeUrgeDealService.class);


    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private AimService aimService;

    @Autowired
    private SendMessageService sendMessageService;

    @Autowired
    private SendEmailService sendEmailService;

    @Autowired
    private UserService userService;

    @Autowired
    private NoticeMessageUtil noticeMessageUtil;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    private EocService eocService;

    @Autowired
    private PtmService ptmService;

    /**
     * Values of NoticeIdentity.performerType that getNoticeUsers switches on; the default branch
     * ignores any other value.
     */
    private static final String PERFORMER_TYPE_PERFORMER = "performer";
    private static final String PERFORMER_TYPE_USER = "user";
    private static final String PERFORMER_TYPE_DUTY = "duty";
    private static final String PERFORMER_TYPE_PERFORMER_DIRECTOR = "performerDirector";
    private static final String PERFORMER_TYPE_DEPT_DIRECTOR = "deptDirector";
    private static final String PERFORMER_TYPE_PERSON_IN_CHARGE = "personInCharge";
    private static final String PERFORMER_TYPE_PERSON_IN_CHARGE_DIRECTOR = "personInChargeDirector";


    /**
     * The log entry is written before workItem is checked, so a null work item still logs backlog
     * id "0" and then returns without sending anything.
     */
    public void sendUrgeDealNotice(AuthoredUser user, PtmWorkItemMessageDTO message) {
        log.info("NoticeUrgeDealService-sendUrgeDealNotice-message:{}", JsonUtils.objectToString(message));
        PtmWorkItemMessageDTO.WorkItem workItem = message.getData().getWorkItem();

        String backlogId = String.valueOf(workItem == null ? 0 : workItem.getBacklogId());
        LogDto logDto = new LogDto("发送催办消息/邮件，待办Id：" + backlogId, user.getTenantId() + ";" + backlogId);
        log.info(logDto.toString());

        if (null == workItem) {
            return;
        }
        // The comparison is called on the literal, so a null source takes the reminder path
        // instead of failing.
        if ("asa".equalsIgnoreCase(workItem.getSource())) {
            sendEventNotice(user, workItem);
        } else {
            workItemReminderMessage(user, workItem);
        }
    }

    /**
     * 事件消息推送(消息中心直接处理)
     * @param user
     * @param workItem
     */
    private void sendEventNotice(AuthoredUser user, PtmWorkItemMessageDTO.WorkItem workItem) {
        // The event is addressed only to the performer; this path skips the notice, identity and
        // ended-state checks that the reminder path applies.
        AimEventDO aimEventDO = new AimEventDO();
        aimEventDO.setGid(UUID.randomUUID().toString());
        aimEventDO.setSource("athena");
        aimEventDO.setType("reminder");
        aimEventDO.setUserId(workItem.getPerformerId());
        aimEventDO.setUserName(workItem.getPerformerName());
        // 设置租户id
        aimEventDO.setTenantId(user.getTenantId());
        aimEventDO.setSendDate(LocalDateTime.now());
        // The work item is serialized to JSON and read back as a generic map, so the event carries
        // every serialized field of the work item; notices and source are then removed from it.
        Map<String, Object> eventMap = JsonUtils.jsonToObject(JsonUtils.objectToString(workItem), Map.class);
        // 0为新消息，3为结束
        eventMap.put("status", 0);
        eventMap.remove("notices");
        eventMap.remove("source");
        aimEventDO.setEvent(eventMap);
        log.info("NoticeUrgeDealService-sendEventNotice-aimEventDO:{}", JsonUtils.objectToString(eventMap));
        aimService.sendUrageDealNotice(user, aimEventDO);
    }

    /**
     * 待办消息推送(新版消息中心处理)
     * @param user
     * @param workItem
     */
    private void workItemReminderMessage(AuthoredUser user, PtmWorkItemMessageDTO.WorkItem workItem) {
        // Returns before any remote lookup when the item has no notice entries.
        List<PtmWorkItemMessageDTO.NoticeInfo> noticeInfoList = workItem.getNotices();
        if (CollectionUtils.isEmpty(noticeInfoList)) {
            return;
        }
        // 查询待办是否已结束(状态3为结束)
        PtmWorkItemRecordBO workItemRecordDTO = ptmService.getWorkItemRecord(workItem.getWorkItemId());
        if (null == workItemRecordDTO || workItemRecordDTO.getState() == 3) {
            log.error("待办项已结束，无需发送催办提醒！");
            return;
        }

        // The language is looked up for the performer, not for the caller or each recipient, so
        // every recipient on both channels gets text and email template in the performer's
        // language.
        String langName = userService.getUserLangNameByUserId(workItem.getPerformerId(), workItem.getTenantId(), user.getToken());
        List<String> noticeTypeList = noticeInfoList.stream().map(PtmWorkItemMessageDTO.NoticeInfo::getType).collect(Collectors.toList());
        // getNoticeUsers returns a Set, so a user reached through several identities is notified
        // once; it is copied into a List because the batch DTO is given a List of user ids.
        List<String> userList = new ArrayList<>(getNoticeUsers(workItem));
        if (CollectionUtils.isEmpty(userList)){
            log.error("未获取到通知人！");
            return;
        }
        // Each type is checked separately, and each sender catches its own exceptions, so a failed
        // in-app send does not stop the email.
        if (noticeTypeList.contains(PtmReminderType.IM.getValue())) {
            sendReminderImMessage(user, workItem, langName, userList);
        }
        if (noticeTypeList.contains(PtmReminderType.EMAIN.getValue())) {
            sendReminderEmail(user, workItem, langName, userList);
        }
    }

    /**
     * 内部消息催办提醒
     * @param user
     * @param workItem 待办消息内容
     * @param langName 操作人语种
     * @param userList 通知人列表
     */
    private void sendReminderImMessage(AuthoredUser user, PtmWorkItemMessageDTO.WorkItem workItem, String langName, List<String> userList) {
        try {
            // 设置通用消息内容
            MessageDO messageDO = new MessageDO();
            messageDO.setGid(UUID.randomUUID().toString());
            messageDO.setSource("athena");
            messageDO.setType("reminder");
            messageDO.setNoticeMobileApp(true);
            messageDO.setTenantId(user.getTenantId());
            messageDO.setSendDate(LocalDateTime.now());
            // dealContentMap returns a new map on each call, so adding status here does not reach
            // the map built for the email.
            Map<String, Object> contentMap = dealContentMap(workItem, langName);
            contentMap.put("status", 0);
            messageDO.setContent(contentMap);

            MessageBatchUserDTO messageBatchUserDTO = new MessageBatchUserDTO();
            messageBatchUserDTO.setMessage(messageDO);
            messageBatchUserDTO.setTenantId(user.getTenantId());
            messageBatchUserDTO.setUserIdList(userList);

            List<MessageBatchUserDTO> messageList = new ArrayList<>();
            messageList.add(messageBatchUserDTO);

            log.info("NoticeUrgeDealService-sendReminderImMessage-messageList:{}", JsonUtils.objectToString(messageList));
            // The message is stored first as one batch entry holding every recipient, and only
            // then pushed to clients; both steps share the try block, so an exception while
            // storing skips the client push.
            aimService.saveNewMessage(user, messageList);


            // 推送消息提醒到客户端
            List<AppMessageDTO> appMessageList =  new ArrayList<>();


            // The client payload is made by serializing messageDO to JSON and reading it as
            // AppMessageDTO, so it takes the fields the two types share by name; receivers are
            // then set per user id, all under the caller's tenant.
            AppMessageDTO appMessageDTO = JsonUtils.jsonToObject(JsonUtils.objectToString(messageDO),AppMessageDTO.class);


            List<AppMessageReceiverDTO> receiverDTOS = new ArrayList<>();
            userList.forEach(userId -> {
                AppMessageReceiverDTO receiverDTO = new AppMessageReceiverDTO();
                receiverDTO.setTenantId(user.getTenantId());
                receiverDTO.setUserId(userId);
                receiverDTOS.add(receiverDTO);
            });

            appMessageDTO.setReceivers(receiverDTOS);

            appMessageList.add(appMessageDTO);

            aimService.batchSendMessageRemindToClient(user.getToken(), user.getTenantId(), appMessageList);
        } catch (Exception e) {
            log.info("sendReminderImMessage,error:{}", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 催办提醒邮件
     * @param user
     * @param workItem 待办消息内容
     * @param langName 操作人语种
     * @param userList 通知人列表
     */
    private void sendReminderEmail(AuthoredUser user, PtmWorkItemMessageDTO.WorkItem workItem, String langName, List<String> userList) {
        try {
            log.info("sendReminderEmail-langName:{}", langName);
            // 设置邮件模板id映射
            Map<String, String> emailTemplateIdMap = new HashMap<>();
            emailTemplateIdMap.put("zh_CN", "ATHENA_NOTICE_URGE_DEAL_ZH_CH");
            emailTemplateIdMap.put("zh_TW", "ATHENA_NOTICE_URGE_DEAL_ZH_TW");
            emailTemplateIdMap.put("en_US", "ATHENA_NOTICE_URGE_DEAL_EN_US");
            // 设置邮件模板数据
            Map<String, Object> emailDataMap = dealContentMap(workItem, langName);
            Map<String, Object> urlMap = new HashMap<>();
            // The link carries the backlog id and the backlog's target tenant id from the local
            // backlog table; when no backlog row matches, targetTenantId is null in this map.
            urlMap.put("id", workItem.getBacklogId());
            urlMap.put("targetTenantId", getTargetTenantId(workItem.getBacklogId()));
            emailDataMap.put("linkUrl", noticeMessageUtil.generateLinkUrl(user, "activity", urlMap));

            // One email is sent per recipient. emailDataMap is shared across iterations and
            // isPerformer is overwritten before each send: for example, it is true for the
            // performer's own email and false for a director's.
            userList.forEach(userId -> {
                // 标记收件人是否为执行人
                emailDataMap.put("isPerformer", workItem.getPerformerId().equals(userId));
                // Each recipient costs one user query. The catch sits outside forEach, so an
                // exception for one user ends the loop and the remaining recipients get no email.
                UserDTO userDTO = userService.query(userId);
                String emailAddress = userDTO.getEmail();
                log.info("NoticeUrgeDealService-sendReminderEmail-emailDataMap:{}，template:{}，emailAddress:{}", JsonUtils.objectToString(emailDataMap), emailTemplateIdMap.get(langName), emailAddress);
                sendEmailService.sendEmailWithTemplate(emailTemplateIdMap.get(langName), emailAddress, emailDataMap, null);
            });
        } catch (Exception e) {
            log.warn("sendReminderEmail,error:{}", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Finds the PtmBacklog row whose backlogId equals id and returns its targetTenantId, or null
     * when no row exists.
     */
    private String getTargetTenantId(Long id) {
        QueryWrapper<PtmBacklog> queryWrapper = new QueryWrapper<>();
        queryWrapper.lambda().eq(PtmBacklog::getBacklogId, id);
        PtmBacklog ptmBacklog = ptmBacklogMapper.selectOne(queryWrapper);
        if(null != ptmBacklog){
            return ptmBacklog.getTargetTenantId();
        }
        return null;
    }

    /**
     * 通用处理待办内容转map
     * @param workItem
     * @param langName
     * @return
     */
    private Map<String, Object> dealContentMap(PtmWorkItemMessageDTO.WorkItem workItem, String langName) {
        // Starts from every serialized field of the work item, then overwrites taskName and
        // projectName with the text that MessageUtils.getMessageByLanguage picks for langName.
        Map<String, Object> contentMap = new HashMap<>();
        Map<String, Object> workItemMap = JsonUtils.jsonToObject(JsonUtils.objectToString(workItem), Map.class);
        contentMap.putAll(workItemMap);
        // 国际化处理
        contentMap.put("taskName", MessageUtils.getMessageByLanguage(workItem.getTaskName(), langName));
        contentMap.put("projectName", MessageUtils.getMessageByLanguage(workItem.getProjectName(), langName));
        return contentMap;
    }


    /**
     * 获取通知人员列表
     *
     * @param workItem
     * @return
     */
    private Set<String> getNoticeUsers(PtmWorkItemMessageDTO.WorkItem workItem) {
        // With no identities configured, only the performer is notified.
        Set<String> userSet = new HashSet<String>();
        if (CollectionUtils.isEmpty(workItem.getIdentities())) {
            userSet.add(workItem.getPerformerId());
            return userSet;
        }
        // Director ids from department data are collected here and turned into user ids once, at
        // the end, by getUsersByEoc, instead of once per identity.
        List<String> eocIdList = new ArrayList<>();
        for (PtmWorkItemMessageDTO.NoticeIdentity identity: workItem.getIdentities()) {
            switch (identity.getPerformerType()) {
                // 获取执行人
                case PERFORMER_TYPE_PERFORMER :
                    userSet.add(workItem.getPerformerId());
                    break;
                // 获取身份人员
                case PERFORMER_TYPE_USER:
                    // For a user identity, performerValue is added directly as the user id.
                    userSet.add(identity.getPerformerValue());
                    break;
                // 获取值班人员
                case PERFORMER_TYPE_DUTY:
                    // performerValue is passed as the first argument, with the other two null; the
                    // user id of every returned duty employee is added.
                    List<EocDutyEmployeeDTO> dutyEmployeeDTOS = eocService.getDutyEmployees(identity.getPerformerValue(), null, null);
                    if (CollectionUtils.isNotEmpty(dutyEmployeeDTOS)) {
                        userSet.addAll(dutyEmployeeDTOS.stream().map(EocDutyEmployeeDTO::getUserId).collect(Collectors.toSet()));
                    }
                    break;
                // 获取执行人主负责部门主管
                case PERFORMER_TYPE_PERFORMER_DIRECTOR:
                    // Uses the performer's main departments; the result is director ids, which are
                    // resolved to user ids later.
                    eocIdList.addAll(getUserMainDeptDirector(workItem.getPerformerId()));
                    break;
                // 获取部门主管
                case PERFORMER_TYPE_DEPT_DIRECTOR:
                    // The department director is resolved from performerValue and the identity's
                    // companyId, and its user id is added directly rather than through the batched
                    // EOC lookup.
                    EocDirectEmployeeDTO eocDirectEmployeeDTO = eocService.getDirectorEmployee(identity.getPerformerValue(), identity.getCompanyId());
                    userSet.add(eocDirectEmployeeDTO.getUserId());
                    break;
                // 获取负责人
                case PERFORMER_TYPE_PERSON_IN_CHARGE:
                    userSet.add(workItem.getPersonInCharge());
                    break;
                // 获取负责人主负责部门主管
                case PERFORMER_TYPE_PERSON_IN_CHARGE_DIRECTOR:
                    // Same lookup as the performer-director case, but starting from the work
                    // item's personInCharge.
                    eocIdList.addAll(getUserMainDeptDirector(workItem.getPersonInCharge()));
                    break;
                default :
                    break;
            }
        }
        // Merged last; because userSet is a set, a director already added by another identity
        // stays once.
        userSet.addAll(getUsersByEoc(eocIdList));
        return userSet;
    }

    /**
     * 获取用户主负责部门主管SID
     * @param userId
     * @return
     */
    private List<String> getUserMainDeptDirector(String userId) {
        List<String> eocDirectors = new ArrayList<>();
        // For each returned user-department entry, only the first department flagged as main is
        // used, and its directorId is kept when not blank; an entry with no main department adds
        // nothing.
        List<EocUserDeptDTO.EocUserDept> userDepts = eocService.getDeptByUserId(userId, 99999);
        if (CollectionUtils.isEmpty(userDepts)) {
            return eocDirectors;
        }
        userDepts.stream().map(EocUserDeptDTO.EocUserDept::getDepts).forEach(depts -> {
            Optional<EocUserDeptDTO.EocDept> eocDept = depts.stream().filter(EocUserDeptDTO.EocDept::getMainDept).findFirst();
            if (eocDept.isPresent() && StringUtils.isNotBlank(eocDept.get().getDirectorId())) {
                eocDirectors.add(eocDept.get().getDirectorId());
            }
        });
        return eocDirectors;
    }

    /**
     * 通过eoc获取员工数据
     * @param eocIds
     * @return
     */
    private Set<String> getUsersByEoc(List<String> eocIds) {
        Set<String> userIds = new HashSet();
        if (CollectionUtils.isEmpty(eocIds)) {
            return userIds;
        }
        // Lists.partition yields consecutive sublists of at most 100 ids: for example, 250 ids
        // become batches of 100, 100 and 50, each one getEmployees call with a null first
        // argument.
        List<List<String>> eocIdsList = Lists.partition(eocIds, 100);
        // 分批查询，每批100个
        eocIdsList.forEach(eocIdArray -> {
            List<EocEmployeeDTO> eocEmployeeDTOS = eocService.getEmployees(null, eocIdArray);
            if (CollectionUtils.isNotEmpty(eocEmployeeDTOS)) {
                // User ids from all batches go into one set, so an employee returned by several
                // batches appears once.
                userIds.addAll(eocEmployeeDTOS.stream().map(EocEmployeeDTO::getUserId).collect(Collectors.toSet()));
            }
        });
        return userIds;
    }
}
