/*
 * Turns a PTM sign-inform event into notices for the people named in the activity's informer map.
 * It resolves the "signBefore" and "signAfter" user ids into SignNotice records and picks one list
 * by operation: ADD uses the before list, CLOSE uses the after list. For each recipient it sends a
 * push reminder and then saves an in-app record. It then writes the sent list back to PTM. The
 * event's user is put into the thread-bound AppAuthContextHolder for the duration of processing,
 * and one SignNoticeDataDTO is built per call and rewritten for each recipient.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.domain.SignNotice;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.aim.AimService;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageReceiverDTO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.proxy.emc.SendAppMessageService;
import com.drarenor.athena.atmc.ptm.eventbus.event.PtmSignInformEvent;
import com.drarenor.athena.atmc.ptm.model.PtmSignInformMessageDTO;
import com.drarenor.athena.atmc.share.ShareService;
import com.drarenor.athena.atmc.share.constant.SharingTaskTypeEnum;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Component;

/**
 * ptm 知会消息推送
 */
@Component
public class PtmSignInformSignNoticeSubscriber {

    /**
     * Logger for progress and skipped-recipient messages; its output is the only trace left when
     * the subscriber swallows an exception.
     */
    private static final Logger log = LoggerFactory.getLogger(PtmSignInformSignNoticeSubscriber.class);

    /**
     * Supplies the task and project records that feed the message data, and receives the updated
     * informer map at the end of send.
     */
    @Autowired
    private PtmService ptmService;

    /**
     * Used for three lookups: existence checks while building notices, the target user per
     * recipient, and each recipient's language.
     */
    @Autowired
    private UserService userService;

    /**
     * Instance used for key-based template lookup by language; the static
     * MessageUtils.getMessageByLanguage is used separately to localise names.
     */
    @Autowired
    protected MessageUtils messageUtils;

    /**
     * Creates the share code placed in both the push content and the in-app record content.
     */
    @Resource
    private ShareService shareService;

    @Autowired
    private AimService aimService;

    @Autowired
    private SendAppMessageService sendAppMessageService;

    /**
     * Delivers the push reminder and persists in-app message records.
     */
    @Autowired
    private SendMessageService sendMessageService;

    /**
     * Entry point invoked by the Guava event bus for each PtmSignInformEvent.
     */
    @Subscribe
    public void subscriber(PtmSignInformEvent event) {

        try {
            // Clears any auth context left on this thread by earlier work before processEvent
            // installs the event's user.
            AppAuthContextHolder.clearContext();
            processEvent(event);
        } catch(Exception ex) {
            // Any exception is logged and not rethrown, so the event bus sees a normal return and
            // a failing event is only visible in this log.
            log.warn("PTM 发送知会消息，发送知会消息 error:{}, stack:{}，event:{}",ex, ex.getStackTrace(), event);
        } finally {
            // Runs on success and failure alike, so the thread never keeps this event's user after
            // the handler returns.
            AppAuthContextHolder.clearContext();
        }
    }
    private void processEvent(PtmSignInformEvent event) {
        // An event without a user or activity is dropped with no log entry.
        if(event == null || event.getAuthoredUser() == null || event.getActivity() == null){
            return;
        }
        AuthoredUser authoredUser = event.getAuthoredUser();
        // Later service calls on this thread can read the event's user from the shared context.
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        PtmSignInformMessageDTO.Activity activity = event.getActivity();
        //签核通知人
        Map<String, List<String>> informer = activity.getInformer();
        // Both lists are resolved up front, each through a user lookup per id, even though at most
        // one of them is sent.
        List<SignNotice> beforeNoticeList = buildSignNotice(informer, "signBefore");

        List<SignNotice> afterNoticeList = buildSignNotice(informer, "signAfter");
        // 如果签核前和签核后通知人都为空，则跳过
        if (CollectionUtils.isEmpty(beforeNoticeList)
                && CollectionUtils.isEmpty(afterNoticeList)) {
            // Nothing is sent and PTM is not updated when neither list has a known user.
            return;
        }
        // 根据事件的操作类型和通知方式确定是按前还是按后发送通知
        List<SignNotice> sendNoticeList = null;
        // Defaults to true; only the CLOSE branch flips it, and it selects the "complete" title
        // template downstream.
        boolean isAdd = true;
        // For ADD with an empty before list, or any operation other than ADD and CLOSE,
        // sendNoticeList stays null and send returns at once.
        if(PtmMqOperation.ADD.equals(event.getOperation()) && CollectionUtils.isNotEmpty(beforeNoticeList)){
            sendNoticeList = beforeNoticeList;
        } else if(PtmMqOperation.CLOSE.equals(event.getOperation()) && CollectionUtils.isNotEmpty(afterNoticeList)){
            isAdd = false;
            sendNoticeList = afterNoticeList;
        }
        log.info("接收ptm消息_处理消息_知会消息_event发送_PtmSignInformEvent_发送消息_入参:operation={}, sendNoticeList={}, activity={}, authoredUser={}, isAdd={}",
                JSON.toJSONString(event.getOperation()),
                JSON.toJSONString(sendNoticeList),
                JSON.toJSONString(activity),
                isAdd);
        // Passes the raw operation so send can choose which informer key to report back to PTM.
        this.send(event.getOperation(), sendNoticeList, activity, authoredUser, isAdd);
        log.info("接收ptm消息_处理消息_知会消息_event发送_PtmSignInformEvent_发送消息_结束");
    }

    /**
     * 发送知会消息
     * @param sendNoticeList
     * @param activity
     * @param authoredUser
     */
    public void send(PtmMqOperation operation, List<SignNotice> sendNoticeList, PtmSignInformMessageDTO.Activity activity, AuthoredUser authoredUser, boolean isAdd) {
        // Covers the null list left by processEvent when no branch matched, as well as an empty
        // one.
        if (CollectionUtils.isEmpty(sendNoticeList)) {
            return;
        }
        // The task record supplies the definition code and name, task name and plan end time; its
        // project id leads to the project record.
        PtmTaskRecordBO ptmTaskRecord = ptmService.getTaskRecord(activity.getTaskId());
        PtmProjectRecordBO projectRecordDTO = ptmService.getProjectRecord(ptmTaskRecord.getProjectId());
        // Built once with the fields shared by every recipient; the recipient-specific fields are
        // set inside the loop below. Task and project names fall back to their definition names
        // when empty.
        SignNoticeDataDTO signNoticeData =  SignNoticeDataDTO.builder()
                .tmActivityId(ptmTaskRecord.getTaskDefCode())
                .tmActivityName(ptmTaskRecord.getTaskDefName())
                .taskName(StringUtils.isNotEmpty(ptmTaskRecord.getTaskName()) ? ptmTaskRecord.getTaskName()
                        : ptmTaskRecord.getTaskDefName())
                .projectName(StringUtils.isNotEmpty(projectRecordDTO.getProjectName()) ? projectRecordDTO.getProjectName() : projectRecordDTO.getProjectDefName())
                .backlogId(activity.getBacklogId())
                .backlogStartTime(activity.getCreateTime())
                .backlogPlanEndTime(ptmTaskRecord.getPlanEndTime())
                .build();
        // Each notice yields one push reminder and one in-app record, sent in that order.
        for (SignNotice signNotice : sendNoticeList) {
            // The user returned here may differ from the notice's user id;
            // sendMsgToPerformerAndAgent handles that case.
            UserDTO userDTO = userService.getTargetUser(signNotice.getUserId(), authoredUser.getToken());
            if (null == userDTO){
                // A recipient whose target user cannot be resolved gets no messages. The recipient
                // remains in sendNoticeList and is still reported to PTM below.
                continue;
            }
            // 通过用户id和租户id查询获取用户语言
            String langName = userService.getUserLangNameByUserId(userDTO.getId(), authoredUser.getTenantId(), authoredUser.getToken());
            if (StringUtils.isBlank(langName)){
                // With no stored language, the current thread's locale tag is used instead, for
                // example "zh-CN".
                langName = LocaleContextHolder.getLocale().toLanguageTag();
            }
            // These setters overwrite the previous recipient's values on the shared DTO, so each
            // send call must finish before the next iteration.
            signNoticeData.setMessageToUserId(signNotice.getUserId());
            signNoticeData.setMessageToUserDTO(userDTO);
            signNoticeData.setLanguage(langName);

            //发送强提醒
            LogDto logDtoProxy = new LogDto("PTM发送知会消息，发送强提醒，待办id" + activity.getBacklogId(), authoredUser.getTenantId() + ";" + activity.getBacklogId());
            log.info(logDtoProxy.toString());
            sendReminderMsg(authoredUser, signNoticeData, isAdd);
            LogDto logDtoWeb = new LogDto("PTM发送知会消息，发送web消息，待办id" + activity.getBacklogId(), authoredUser.getTenantId() + ";" + activity.getBacklogId());
            log.info(logDtoWeb.toString());
            sendAthenaMsgSignNotice(authoredUser, signNoticeData, isAdd);
        }

        // The key tells PTM which phase was notified: ADD maps to "noticeBefore", and any other
        // operation maps to "noticeAfter".
        Map informerMap = new HashMap();
        if (PtmMqOperation.ADD.equals(operation)) {
            informerMap.put("noticeBefore", sendNoticeList);
        } else {
            informerMap.put("noticeAfter", sendNoticeList);
        }
        LogDto logDtoWeb = new LogDto("PTM发送知会消息，调用ptm更新签核通知信息，activtiyId：" + activity.getId(), authoredUser.getTenantId());
        log.info(logDtoWeb.toString());
        // Reports the whole SignNotice list with the sendTime values taken when the notices were
        // built.
        ptmService.updateSignInformNotice(activity.getId(), informerMap);
    }

    /**
     * Carries the per-call message data between send and the two message builders; Lombok supplies
     * the builder used in send and the setters used per recipient.
     */
    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    private static class SignNoticeDataDTO{

        /**
         * Task definition code, passed on as the message subType.
         */
        private String tmActivityId;

        /**
         * ptm 活动名字（模板中使用的是活动名字
         */
        private String tmActivityName;
        /**
         * 待办id
         */
        private Long backlogId;
        /**
         * 待办开始时间
         */
        private LocalDateTime backlogStartTime;
        /**
         * 待办计划结束时间
         */
        private LocalDateTime backlogPlanEndTime;
        /**
         * 消息接收人id
         */
        private String messageToUserId;
        /**
         * 消息接收人信息
         */
        private UserDTO messageToUserDTO;
        /**
         * 消息接收人的语言
         */
        private String language;

        /**
         * Project name, or the project definition name when the former is empty.
         */
        private String projectName;


        /**
         * Task name, or the task definition name when the former is empty.
         */
        private String taskName;
    }

    /**
     * 发送强提醒
     * @param authoredUser
     * @param signNoticeData
     * @param isAdd
     */
    private void sendReminderMsg(AuthoredUser authoredUser, SignNoticeDataDTO signNoticeData, boolean isAdd){
        // The localised activity name becomes the push title and the content "name"; the formatted
        // template goes into content "title".
        String backlogName = MessageUtils.getMessageByLanguage(signNoticeData.getTmActivityName(),signNoticeData.getLanguage());
        String taskName = MessageUtils.getMessageByLanguage(signNoticeData.getTaskName(),signNoticeData.getLanguage());
        String projectName = MessageUtils.getMessageByLanguage(signNoticeData.getProjectName(),signNoticeData.getLanguage());
        String titleDescribe = isAdd ? "msg.record.common.msg.title" : "msg.record.common.msg.complete.title";
        // The template receives two arguments in this order: the plan end time as two-digit
        // month/day, then the localised task name.
        String title = String.format(messageUtils.getMessageByLangName(titleDescribe, signNoticeData.getLanguage()), TimeUtils.format(signNoticeData.getBacklogPlanEndTime(), "MM/dd"), taskName);
        AppMessageDTO appMessageDTO = new AppMessageDTO();
        appMessageDTO.setSource("athena");
        appMessageDTO.setTitle(backlogName);
        appMessageDTO.setType("activity");
        appMessageDTO.setPush(true);
        //ptm-code
        appMessageDTO.setSubType(signNoticeData.getTmActivityId());
        appMessageDTO.setAuthoredUser(authoredUser);
        // Task and backlog objects are explicitly left null; the backlog is identified only
        // through content "id" and "shareCode".
        appMessageDTO.setTask(null);
        //接收人
        appMessageDTO.setTargetUser(signNoticeData.getMessageToUserDTO());
        appMessageDTO.setBacklog(null);
        //是否发送邮件
        appMessageDTO.setEmailPush(Boolean.FALSE);

        // Holds the same keys, with the same values, as the in-app record content built in
        // sendAthenaMsgSignNotice.
        Map<String, Object> content = new HashMap<>();
        //待办id
        content.put("id", String.valueOf(signNoticeData.getBacklogId()));
        //分享码
        content.put("shareCode", shareService.createSharingCode(authoredUser, SharingTaskTypeEnum.TASK.getTaskType(), signNoticeData.getBacklogId()));
        //消息标题模板语
        content.put("title", title);
        //待办名字
        content.put("name", backlogName);
        //工作开始时间，格式yyyy-MM-dd HH:mm:ss
        content.put("startTime", formatDate(signNoticeData.getBacklogStartTime()));
        //工作结束时间
        content.put("endTime", formatDate(signNoticeData.getBacklogPlanEndTime()));
        //固定传0
        content.put("status", 0);
        // The project content template takes the localised project name as its single argument.
        String msg = String.format(messageUtils.getMessageByLangName("msg.record.sign.notice.msg.content.project", signNoticeData.getLanguage()), projectName);
        content.put("msg", msg);
        appMessageDTO.setContent(content);

        // Exactly one receiver, the resolved target user, in the recipient's tenant taken from the
        // event's user.
        AppMessageReceiverDTO appMessageReceiverDTO = new AppMessageReceiverDTO();
        appMessageReceiverDTO.setTenantSid(authoredUser.getTenantSid());
        appMessageReceiverDTO.setTenantId(authoredUser.getTenantId());
        appMessageReceiverDTO.setUserSid(signNoticeData.getMessageToUserDTO().getSid());
        appMessageReceiverDTO.setUserId(signNoticeData.getMessageToUserDTO().getId());
        List<AppMessageReceiverDTO> receiverList = new ArrayList<>();
        receiverList.add(appMessageReceiverDTO);
        appMessageDTO.setReceivers(receiverList);
        // The token and tenant come from the event's user, while the target id is the resolved
        // user rather than the notice's user id.
        sendMessageService.sendMessageRemindToClient(authoredUser.getToken(), authoredUser.getTenantId(), signNoticeData.getMessageToUserDTO().getId(), appMessageDTO);
    }

    /**
     * Builds the in-app record for one recipient, using the same title logic as the push reminder,
     * and hands it to sendMsgToPerformerAndAgent.
     */
    private void sendAthenaMsgSignNotice(AuthoredUser authoredUser, SignNoticeDataDTO signNoticeData, boolean isAdd){
        //发送AthenaMsg
        MessageDO toRecordMsg = new MessageDO();
        // The first save goes to the resolved target user; sendMsgToPerformerAndAgent may redirect
        // a second copy.
        toRecordMsg.setUserId(signNoticeData.getMessageToUserDTO().getId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");
        toRecordMsg.setType(TypeEnum.ACTIVITY.getValue());
        //ptm-code
        toRecordMsg.setSubType(signNoticeData.getTmActivityId());
        String backlogName = MessageUtils.getMessageByLanguage(signNoticeData.getTmActivityName(),signNoticeData.getLanguage());
        String taskName = MessageUtils.getMessageByLanguage(signNoticeData.getTaskName(),signNoticeData.getLanguage());
        String projectName = MessageUtils.getMessageByLanguage(signNoticeData.getProjectName(),signNoticeData.getLanguage());
        String titleDescribe = isAdd ? "msg.record.common.msg.title" : "msg.record.common.msg.complete.title";
        String title = String.format(messageUtils.getMessageByLangName(titleDescribe, signNoticeData.getLanguage()), TimeUtils.format(signNoticeData.getBacklogPlanEndTime(), "MM/dd"), taskName);
        //pc消息分类
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.ATHENA_REMIND.name());
        //消息分类
        toRecordMsg.setCategory(CategoryEnum.SIGN_NOTICE.name());
        //消息重要程度
        toRecordMsg.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        toRecordMsg.setTitle(title);
        //消息发送时间
        toRecordMsg.setSendDate(LocalDateTime.now());
        //工作开始时间
        toRecordMsg.setStartTime(signNoticeData.getBacklogStartTime());
        //工作结束时间
        toRecordMsg.setEndTime(signNoticeData.getBacklogPlanEndTime());
        // Uses the net.sf JSONObject type for MessageDO content, unlike the HashMap used for the
        // push content.
        JSONObject content = new JSONObject();
        //待办id
        content.put("id", String.valueOf(signNoticeData.getBacklogId()));
        //分享码
        content.put("shareCode", shareService.createSharingCode(authoredUser, SharingTaskTypeEnum.TASK.getTaskType(), signNoticeData.getBacklogId()));
        //消息标题模板语
        content.put("title", title);
        //待办名字
        content.put("name", backlogName);
        //工作开始时间，格式yyyy-MM-dd HH:mm:ss
        content.put("startTime", formatDate(toRecordMsg.getStartTime()));
        //工作结束时间
        content.put("endTime", formatDate(toRecordMsg.getEndTime()));
        //固定传0
        content.put("status", 0);
        String msg = String.format(messageUtils.getMessageByLangName("msg.record.sign.notice.msg.content.project", signNoticeData.getLanguage()), projectName);
        content.put("msg", msg);
        toRecordMsg.setContent(content);
        sendMsgToPerformerAndAgent(authoredUser, signNoticeData.getMessageToUserDTO(), signNoticeData.getMessageToUserId(), toRecordMsg);
    }

    /**
     * Always returns a list, never null; it is empty when the map is empty or has no ids under the
     * given key, which is "signBefore" or "signAfter" here.
     */
    private List<SignNotice> buildSignNotice(Map<String, List<String>> informer, String singType) {
        List<SignNotice> beforeSignNoticeInfo = new ArrayList<>();
        if (MapUtils.isNotEmpty(informer) && CollectionUtils.isNotEmpty(informer.get(singType))) {
            beforeSignNoticeInfo.addAll(buildSignNoticeInfo(informer.get(singType)));
        }
        return beforeSignNoticeInfo;
    }

    /**
     * 构建签核通知详情
     *
     * @param performerIds 执行者id列表
     * @return List<SignNotice> 签核通知详情列表
     */
    private List<SignNotice> buildSignNoticeInfo(List<String> performerIds) {
        // Ids are kept in input order, duplicates included; only ids the user service cannot find
        // are dropped.
        List<SignNotice> signNoticeList = new ArrayList<>(performerIds.size());
        for (String performerId : performerIds) {
            UserDTO userDTO = userService.query(performerId);
            if (userDTO != null){
                // sendTime records when the notice was built, not when messages went out; this
                // value is what PTM later receives.
                signNoticeList.add(SignNotice.builder()
                        .userId(performerId)
                        .userName(userDTO.getName())
                        .sendTime(LocalDateTime.now())
                        .build());
            }else {
                log.warn("未找到人员id为 {} 的用户 ", performerId);
            }
        }
        return signNoticeList;
    }

    /**
     * Produces the "yyyy-MM-dd HH:mm:ss" form used for content startTime and endTime.
     */
    protected String formatDate(LocalDateTime dateTime) {
        return TimeUtils.format(dateTime, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Saves the record for userDTO, then saves a second copy for performerId only when the two ids
     * differ, so an equal id yields exactly one record.
     */
    protected void sendMsgToPerformerAndAgent(AuthoredUser authoredUser, UserDTO userDTO, String performerId, MessageDO newMsg) {
        log.info("saveNewMessage1: {}", newMsg);
        sendMessageService.saveNewMessage(authoredUser, newMsg);
        if (!StringUtils.equals(performerId, userDTO.getId())) {
            log.info("saveNewMessage2: {}", newMsg);
            // Mutates the same MessageDO that was already saved, so after the call its userId is
            // performerId.
            newMsg.setUserId(performerId);
            newMsg.setTenantId(authoredUser.getTenantId());
            sendMessageService.saveNewMessage(authoredUser, newMsg);
        }
    }
}
