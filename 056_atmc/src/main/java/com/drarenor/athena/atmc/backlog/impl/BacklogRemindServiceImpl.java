/*
 * Builds one reminder for one recipient and pushes it to his clients through SendMessageService.
 * The overdue case differs: it only posts an event to the async event bus. Each public method
 * picks a recipient (an explicit performer, the backlog's performer or the task's person in
 * charge) and a lambda that yields the title and the message, then hands both to remind. remind
 * looks the recipient up, resolves his language, localises the backlog name, lets the lambda build
 * the texts in that language and fills one AppMessageDTO with a single receiver. A null backlog or
 * task, a blank recipient id or an unknown user ends the call with at most a warning.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageDTO;
import com.drarenor.athena.atmc.http.restful.emc.model.AppMessageReceiverDTO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogPerformerBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.message.eventbus.event.RecordTaskOverdueMsgEvent;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;
import com.google.common.eventbus.AsyncEventBus;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 待办提醒：通过AIM推送提醒到接收人的客户端（执行人、任务负责人）；逾期提醒记入消息中心
 */
@Service
public class BacklogRemindServiceImpl implements BacklogRemindService {

    private static final Logger log = LoggerFactory.getLogger(BacklogRemindServiceImpl.class);

    /**
     * Spring injects these fields. userService supplies the recipient and his language,
     * messageUtils the localised texts, sendMessageService the push and asyncEventBus the overdue
     * event.
     */
    @Autowired
    private UserService userService;
    @Autowired
    private MessageUtils messageUtils;
    @Autowired
    private SendMessageService sendMessageService;
    @Autowired
    private AsyncEventBus asyncEventBus;

    /**
     * 提醒待办执行人：backlogPerformer为提醒的执行人（BacklogPerformerBO，带留言），为空时提醒待办本身的执行人
     */
    @Override
    public void sendPerformerNoticeBacklog(Object backlogPerformer, Backlog backlog, Task task, AuthoredUser authoredUser) {
        // A null backlog ends the call before any lookup, because the performer and backlog-id
        // fallbacks below both read it.
        if (backlog == null) {
            log.warn("sendPerformerNoticeBacklog: backlog is null");
            return;
        }
        // Any argument that is not a BacklogPerformerBO, null included, is replaced by a newly
        // built one, so each value below falls back to the backlog's own when that object carries
        // none.
        BacklogPerformerBO performer = backlogPerformer instanceof BacklogPerformerBO ? (BacklogPerformerBO) backlogPerformer : new BacklogPerformerBO();
        // A blank performer id, such as "  ", counts as absent, and the backlog's own performer is
        // reminded instead.
        String performerId = StringUtils.isNotBlank(performer.getPerformerId()) ? performer.getPerformerId() : backlog.getPerformerId();
        Long backlogId = performer.getBacklogId() != null ? performer.getBacklogId() : backlog.getId();
        // The sender name shown in the title. A user name equal to "undefined" in any letter case,
        // such as UNDEFINED, is replaced by a fixed name.
        String userName = StringUtils.equalsIgnoreCase(authoredUser.getUserName(), "undefined") ? "Athena" : authoredUser.getUserName();
        // The title names the sender, and the message gives the backlog's end time as MM.dd with
        // its localised name. A non-blank comment on the BacklogPerformerBO still replaces this
        // message inside remind.
        remind(authoredUser, performerId, backlogId, backlog, performer.getComment(), (langName, name) -> new String[]{
                String.format(messageUtils.getMessageByLangName("msg.record.backlog.performer.notice.title", langName), userName),
                String.format(messageUtils.getMessageByLangName("msg.record.backlog.performer.notice.msg", langName), TimeUtils.format(backlog.getEndTime(), "MM.dd"), name)});
    }

    /**
     * 无待办时提醒执行人：标题与留言取自请求
     */
    @Override
    public void sendPerformerNotice(BacklogPerformerBO backlogPerformerBO, AuthoredUser authoredUser) {
        // This Backlog exists only for this call and carries just the request's id and, as
        // content, the request's title. remind therefore localises that title as the backlog name,
        // while the start time, end time and activity code stay unset.
        Backlog backlog = Backlog.builder().id(backlogPerformerBO.getBacklogId()).content(backlogPerformerBO.getTitle()).build();
        // The localised title serves as both title and message; a non-blank comment still
        // overrides the message in remind.
        remind(authoredUser, backlogPerformerBO.getPerformerId(), backlogPerformerBO.getBacklogId(), backlog, backlogPerformerBO.getComment(),
                (langName, name) -> new String[]{name, name});
    }

    @Override
    public void sendTaskChargerNewBacklog(Backlog backlog, Task task, AuthoredUser authoredUser) {
        // Both objects are needed: the recipient is the task's person in charge, and remind reads
        // the backlog.
        if (task == null || backlog == null) {
            return;
        }
        sendNewBacklog(task.getPersonInCharge(), backlog, authoredUser);
    }

    @Override
    public void sendPerformerNewBacklog(Backlog backlog, Task task, AuthoredUser authoredUser) {
        // Only the backlog is checked, because the recipient here is the backlog's own performer.
        if (backlog == null) {
            return;
        }
        sendNewBacklog(backlog.getPerformerId(), backlog, authoredUser);
    }

    /**
     * 逾期提醒：由消息中心记录给各执行人和任务负责人
     */
    @Override
    public void sendTaskChargerBacklogOverdue(Backlog backlog, Task task, AuthoredUser authoredUser) {
        if (task == null || backlog == null) {
            return;
        }
        // Nothing is pushed here. The event carries the backlog, the task and the acting user, and
        // AsyncEventBus hands it to subscribers on its executor. This method therefore returns
        // before they run, and their failures never reach the caller.
        RecordTaskOverdueMsgEvent event = new RecordTaskOverdueMsgEvent();
        event.setContent(new BacklogEventDTO(backlog, task, null, null, null));
        event.setAuthoredUser(authoredUser);
        asyncEventBus.post(event);
    }

    /**
     * Shared by both new-backlog notices. The comment is always null here, so the message is
     * always the localised new-record text.
     */
    private void sendNewBacklog(String userId, Backlog backlog, AuthoredUser authoredUser) {
        // The title formats the end time with a slash (MM/dd), while the performer notice uses a
        // dot (MM.dd).
        remind(authoredUser, userId, backlog.getId(), backlog, null, (langName, name) -> new String[]{
                String.format(messageUtils.getMessageByLangName("msg.record.common.msg.title", langName), TimeUtils.format(backlog.getEndTime(), "MM/dd"), name),
                messageUtils.getMessageByLangName("msg.record.new", langName)});
    }

    /**
     * The contract between the lambdas and remind: element 0 is the title and element 1 the
     * default message, so every implementation must return at least two elements.
     */
    private interface TitleAndMsg {
        String[] of(String langName, String backlogName);
    }

    /**
     * 推送提醒到接收人的客户端，按接收人的语言组装标题和内容；留言不为空时以留言为内容
     */
    private void remind(AuthoredUser authoredUser, String userId, Long backlogId, Backlog backlog, String comment, TitleAndMsg titleAndMsg) {
        // A blank recipient, such as a backlog without a performer, logs a warning and sends
        // nothing.
        if (StringUtils.isBlank(userId)) {
            log.warn("remind backlog {}: no receiver", backlogId);
            return;
        }
        // The recipient is resolved with the sender's token. An unknown user ends the call, so a
        // recipient must exist in the user service before he can be reminded.
        UserDTO userDTO = userService.query(userId, authoredUser.getToken());
        if (userDTO == null) {
            log.warn("remind backlog {}: user {} not found", backlogId, userId);
            return;
        }
        // The recipient's language, not the sender's, drives every text built below.
        String langName = userService.getUserLangNameByUserId(userId, authoredUser.getTenantId(), authoredUser.getToken());
        // content wins whenever it is non-null, even when empty; name is used only when content is
        // null. The static MessageUtils call picks the variant for langName.
        String backlogName = MessageUtils.getMessageByLanguage(backlog.getContent() != null ? backlog.getContent() : backlog.getName(), langName);
        // The lambda runs only now, after the language and the localised name are known.
        String[] text = titleAndMsg.of(langName, backlogName);

        AppMessageDTO appMessageDTO = new AppMessageDTO();
        appMessageDTO.setSource("athena");
        appMessageDTO.setTitle(text[0]);
        appMessageDTO.setType("activity");
        appMessageDTO.setPush(true);
        appMessageDTO.setSubType(backlog.getActivityCode());
        appMessageDTO.setAuthoredUser(authoredUser);
        appMessageDTO.setTargetUser(userDTO);
        Map<String, Object> content = new HashMap<>();
        // The id is sent as text, and String.valueOf of a null Long gives the text null.
        content.put("id", String.valueOf(backlogId));
        content.put("title", text[0]);
        content.put("name", backlogName);
        // defaultString turns a null formatted time into an empty string, so both time entries are
        // always strings.
        content.put("startTime", StringUtils.defaultString(TimeUtils.format(backlog.getStartTime(), "yyyy/MM/dd HH:mm")));
        content.put("endTime", StringUtils.defaultString(TimeUtils.format(backlog.getEndTime(), "yyyy/MM/dd HH:mm")));
        content.put("status", 0);
        // A comment is trimmed before use, so " soon " becomes "soon". A whitespace-only comment
        // counts as blank and falls back to text[1].
        content.put("msg", StringUtils.isNotBlank(comment) ? comment.trim() : text[1]);
        appMessageDTO.setContent(content);
        AppMessageReceiverDTO receiver = new AppMessageReceiverDTO();
        // Tenant fields come from the sender and user fields from the looked-up recipient; the
        // receiver list holds exactly this one entry.
        receiver.setTenantSid(authoredUser.getTenantSid());
        receiver.setTenantId(authoredUser.getTenantId());
        receiver.setUserSid(userDTO.getSid());
        receiver.setUserId(userDTO.getId());
        appMessageDTO.setReceivers(Collections.singletonList(receiver));
        sendMessageService.sendMessageRemindToClient(authoredUser.getToken(), authoredUser.getTenantId(), userDTO.getId(), appMessageDTO);
    }
}
