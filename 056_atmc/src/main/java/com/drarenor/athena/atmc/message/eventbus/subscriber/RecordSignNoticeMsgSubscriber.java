/*
 * Sends sign notices for a backlog. For each notice that names a user, it handles every work item
 * that bpmActivityWorkitemMapper.selectExcludeOverdueByStepSqlId returns for the backlog's
 * activity step. Each pair produces two deliveries: a recorded MessageDO through
 * sendMsgToPerformerAndAgent, and an app reminder through SendMessageService. Both carry a sharing
 * code from ShareService for the work item and a title built from a localized template in the
 * target user's language. The event's user is set as the auth context before any lookup or send.
 * activityDefineMapper, userService, messageUtils and formatDate come from
 * AbstractRecordMsgSubscriber.
 */
package com.drarenor.athena.atmc.message.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.domain.SignNotice;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageReceiverDTO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.message.eventbus.event.RecordSignNoticeMsgEvent;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.drarenor.athena.atmc.proxy.emc.SendAppMessageService;
import com.drarenor.athena.atmc.share.ShareService;
import com.drarenor.athena.atmc.share.constant.SharingTaskTypeEnum;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class RecordSignNoticeMsgSubscriber extends AbstractRecordMsgSubscriber {

    @Resource
    private ShareService shareService;
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    @Autowired
    private SendAppMessageService sendAppMessageService;
    @Autowired
    private SendMessageService sendMessageService;

    /**
     * There is no try block here. An exception from any lookup or send leaves the handler, so the
     * notices after it in the loop are not sent.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void handleEvent(RecordSignNoticeMsgEvent event) {
        // Nothing is sent without a backlog or when the notice list is null or empty.
        if(null == event.getBacklog() || CollectionUtils.isEmpty(event.getSignNoticeInfo())){
            return;
        }
        AppAuthContextHolder.getContext().setAuthoredUser(event.getAuthoredUser());
        for(SignNotice signNotice : event.getSignNoticeInfo()){
            // Notices with a blank user id are skipped, and the loop goes on with the rest.
            if(StringUtils.isBlank(signNotice.getUserId())){
                continue;
            }
            sendSignNotice(event.getAuthoredUser(),event.getBacklog(),signNotice);
        }
    }

    /**
     * Each notice reloads the step's work items and sends two messages per item. For example, 2
     * notices and 3 work items give 6 recorded messages and 6 reminders.
     */
    private void sendSignNotice(AuthoredUser authoredUser,Backlog backlog,SignNotice signNotice){
        List<BpmActivityWorkitem> workitemList = bpmActivityWorkitemMapper.selectExcludeOverdueByStepSqlId(backlog.getBpmActivityStepId());
        for(BpmActivityWorkitem bpmActivityWorkitem : workitemList){
            // The target user is looked up again for each work item. When it is missing, return
            // ends this notice's remaining work items, and the caller moves on to the next notice.
            UserDTO userDTO = userService.getTargetUser(signNotice.getUserId(), authoredUser.getToken());
            if (null == userDTO) {
                return;
            }
            // The activity definition is reloaded for each work item by backlog id. A null result
            // throws when the messages read its activity id and name.
            ActivityDefine activityDefine = activityDefineMapper.selectByBacklogId(backlog.getId());
            String langName = userService.getUserLangNameByUserId(userDTO.getId(), authoredUser.getTenantId(), authoredUser.getToken());
            //发代办通知消息
            sendSignNoticeByWorkItem(authoredUser, userDTO, langName, backlog, activityDefine, bpmActivityWorkitem, signNotice);
            //发智能提醒
            sendReminderMsgByWorkItem(authoredUser,userDTO,langName,backlog,activityDefine,bpmActivityWorkitem, signNotice);

        }
    }

    /**
     * The app reminder uses the bare activity name as its own title, while the content carries the
     * dated title. Task and backlog are set to null, and the message goes to a single receiver
     * built from the tenant's and user's sid and id.
     */
    private void sendReminderMsgByWorkItem(AuthoredUser authoredUser,UserDTO userDTO,
                                             String langName,Backlog backlog, ActivityDefine activityDefine, BpmActivityWorkitem workItem, SignNotice signNotice){
        String backlogName = MessageUtils.getMessageByLanguage(activityDefine.getTmActivityName(), langName);
        // The title template comes from the msg.record.common.msg.title key in the user's
        // language. It receives the backlog end date as MM/dd and the localized activity name as
        // its two arguments.
        String title = String.format(messageUtils.getMessageByLangName("msg.record.common.msg.title", langName), TimeUtils.format(backlog.getEndTime(), "MM/dd"), backlogName);
        AppMessageDTO appMessageDTO = new AppMessageDTO();
        appMessageDTO.setSource("athena");
        appMessageDTO.setTitle(backlogName);
        appMessageDTO.setType("activity");
        appMessageDTO.setPush(true);
        appMessageDTO.setSubType(activityDefine.getTmActivityId());
        appMessageDTO.setAuthoredUser(authoredUser);
        appMessageDTO.setTask(null);
        appMessageDTO.setTargetUser(userDTO);
        appMessageDTO.setBacklog(null);
        Map<String, Object> content = new HashMap<>();
        content.put("id", String.valueOf(workItem.getId()));
        // The reminder and the recorded message each make their own createSharingCode call for the
        // same work item.
        content.put("shareCode", shareService.createSharingCode(authoredUser, SharingTaskTypeEnum.TASK.getTaskType(), workItem.getId()));
        content.put("title", title);
        content.put("name", backlogName);
        content.put("startTime",formatDate(backlog.getStartTime()));
        content.put("endTime", formatDate(backlog.getEndTime()));
        content.put("status", 0);
        String msg = messageUtils.getMessageByLangName("msg.record.sign.notice.msg.content", langName);
        content.put("msg", msg);
        appMessageDTO.setContent(content);
        AppMessageReceiverDTO appMessageReceiverDTO = new AppMessageReceiverDTO();
        appMessageReceiverDTO.setTenantSid(authoredUser.getTenantSid());
        appMessageReceiverDTO.setTenantId(authoredUser.getTenantId());
        appMessageReceiverDTO.setUserSid(userDTO.getSid());
        appMessageReceiverDTO.setUserId(userDTO.getId());
        List<AppMessageReceiverDTO> receiverList = new ArrayList<>();
        receiverList.add(appMessageReceiverDTO);
        appMessageDTO.setReceivers(receiverList);
        sendMessageService.sendMessageRemindToClient(authoredUser.getToken(),authoredUser.getTenantId(),userDTO.getId(),appMessageDTO);
    }

    /**
     * Builds the recorded sign-notice message for one work item. It is addressed by the resolved
     * user's id and delivered with the notice's raw user id as the performer.
     */
    private void sendSignNoticeByWorkItem(AuthoredUser authoredUser,UserDTO userDTO,
                                             String langName,Backlog backlog, ActivityDefine activityDefine, BpmActivityWorkitem workItem, SignNotice signNotice){

        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(userDTO.getId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");
        toRecordMsg.setType(TypeEnum.ACTIVITY.getValue());
        toRecordMsg.setSubType(activityDefine.getTmActivityId());
        String backlogName = MessageUtils.getMessageByLanguage(activityDefine.getTmActivityName(), langName);
        String title = String.format(messageUtils.getMessageByLangName("msg.record.common.msg.title", langName), TimeUtils.format(backlog.getEndTime(),"MM/dd"), backlogName);
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.ATHENA_REMIND.name());
        toRecordMsg.setCategory(CategoryEnum.SIGN_NOTICE.name());
        toRecordMsg.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        toRecordMsg.setTitle(title);
        toRecordMsg.setSendDate(LocalDateTime.now());
        toRecordMsg.setStartTime(backlog.getStartTime());
        toRecordMsg.setEndTime(backlog.getEndTime());

        JSONObject content = new JSONObject();
        content.put("id", String.valueOf(workItem.getId()));
        content.put("shareCode", shareService.createSharingCode(authoredUser, SharingTaskTypeEnum.TASK.getTaskType(), workItem.getId()));
        content.put("title", title);
        content.put("name", backlogName);
        // The dates are read back from the MessageDO, which was just filled from the backlog, so
        // they match the reminder's start and end times.
        content.put("startTime",formatDate(toRecordMsg.getStartTime()));
        content.put("endTime", formatDate(toRecordMsg.getEndTime()));
        content.put("status", 0);
        String msg = messageUtils.getMessageByLangName("msg.record.sign.notice.msg.content", langName);
        content.put("msg", msg);
        toRecordMsg.setContent(content);
        sendMsgToPerformerAndAgent(authoredUser, userDTO, signNotice.getUserId(), toRecordMsg);
    }
}
