/*
 * Records a failed email send as an important, unread EMAIL_SEND_FAILED message to the user
 * carried by the event. The handler returns quietly unless the user, the backlog, the BPM
 * activity, its data and an "emailMessage" entry in that data are all present. It then sets the
 * auth context, builds the message and saves it. Nothing here catches exceptions, so a failure in
 * a lookup or the save goes to the EventBus's exception handler. For task emails the content also
 * carries the backlog id, process serial number, activity code and a localized text naming the
 * contacts and the activity; other email types get only the title, status and email type.
 */
package com.drarenor.athena.atmc.message.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivity;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.email.domain.EmailTypeEnum;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.message.eventbus.event.RecordFailedSendMailMsgEvent;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;

import net.sf.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/***
 * 保存邮件发送失败的消息到消息中心
 */
@Component
public class RecordFailedSendEmailMsgSubscriber extends AbstractRecordMsgSubscriber{

    private final static String EMAIL_MESSAGE = "emailMessage";

    @Subscribe
    @AllowConcurrentEvents
    public void handleFailedSendEmailEvent(RecordFailedSendMailMsgEvent event) {
        ActivityEventDTO activityEventDTO = event.getContent();
        BpmActivity bpmActivity = activityEventDTO.getBpmActivity();
        Backlog backlog = activityEventDTO.getBacklog();
        AuthoredUser authoredUser = event.getAuthoredUser();
        // The checks run left to right, so bpmActivity is null-checked before getData() is called
        // on it.
        if(authoredUser == null || backlog == null || bpmActivity == null || bpmActivity.getData() == null || !bpmActivity.getData().containsKey(EMAIL_MESSAGE)){
            return;
        }
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        JSONObject emailContent = bpmActivity.getData().getJSONObject(EMAIL_MESSAGE);
        MessageDO toRecordMsg = buildMessageDO(bpmActivity,backlog,authoredUser,emailContent, event.getEmailType());
        sendMessageService.saveNewMessage(toRecordMsg);
    }


    private MessageDO buildMessageDO(BpmActivity bpmActivity, Backlog backlog, AuthoredUser authoredUser, JSONObject emailContent, String emailType) {
        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(authoredUser.getUserId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");

        String langName = userService.getUserLangNameByUserId(authoredUser.getUserId(),authoredUser.getTenantId(),
                authoredUser.getToken());
        toRecordMsg.setLangName(langName);
        String title = messageUtils.getMessageByLangName("msg.record.send.email.failed.title",
                langName);
        toRecordMsg.setTitle(title);

        toRecordMsg.setType(TypeEnum.EMAIL.getValue());

        // The message depends on an ActivityDefine row existing for the backlog: its activity id
        // becomes the subType and, for task emails, its activity name fills the text.
        ActivityDefine activityDefine = activityDefineMapper.selectByBacklogId(backlog.getId());
        toRecordMsg.setSubType(activityDefine.getTmActivityId());
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.EMAIL_SEND_FAILED.name());
        toRecordMsg.setCategory(CategoryEnum.EMAIL_SEND_FAILED.name());
        toRecordMsg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        toRecordMsg.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg.setSendDate(LocalDateTime.now());

        JSONObject content = new JSONObject();
        content.put("title", title);
        content.put("status", 0);
        // The comparison ignores case and does not fail on null, so a null email type simply skips
        // the task-specific fields.
        if(StringUtils.equalsIgnoreCase(emailType, EmailTypeEnum.taskEmail.name())){
            content.put("id", backlog.getId());
            content.put("processSerialNumber", bpmActivity.getProcessSerialNumber());
            content.put("activityCode", bpmActivity.getActivityId());
            String backlogName = MessageUtils.getMessageByLanguage(activityDefine.getTmActivityName(),langName);
            // When the email data has no "contacts" key, a single space is put in its place in the
            // message.
            String emailContacts = emailContent.containsKey("contacts") ? emailContent.getString("contacts"):" ";
            String msg = String.format(messageUtils.getMessageByLangName("msg.record.send.email.failed.msg.task",
                    langName),emailContacts, backlogName);
            content.put("msg",msg);
        }
        // The email type is stored for every type, after the optional task fields, so a client can
        // tell message kinds apart.
        content.put("emailType",emailType);
        toRecordMsg.setContent(content);
        return toRecordMsg;
    }
}
