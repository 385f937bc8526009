/*
 * Handles a task-overdue event by sending overdue reminders, first to every workitem performer of
 * the event's backlog and then to the task's person in charge. The event content is a
 * BacklogEventDTO that carries both the task and the backlog. Each reminder is a MessageDO with a
 * title in the recipient's language and a JSON content payload. The parent class's
 * sendMsgToPerformerAndAgent delivers it to the recipient and their agents. The authored user is
 * put into the auth context before either send, so every user and language lookup afterwards runs
 * under that context.
 */
package com.drarenor.athena.atmc.message.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.eventbus.BacklogEventDTO;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.message.eventbus.event.RecordTaskOverdueMsgEvent;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;
import java.util.List;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RecordTaskOverdueMsgSubscriber extends AbstractRecordMsgSubscriber {

    private static final Logger log = LoggerFactory.getLogger(RecordTaskOverdueMsgSubscriber.class);

    /**
     * Supplies the workitems for the backlog's activity step; each workitem's performer gets a
     * separate reminder.
     */
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    /**
     * 任务逾期提醒
     */
    @Subscribe
    @AllowConcurrentEvents
    public void handleTaskOverdueEvent(RecordTaskOverdueMsgEvent event) {
        // The content is cast to BacklogEventDTO outside both try blocks, so content of another
        // type fails the whole event before any message is sent.
        Task task = ((BacklogEventDTO) event.getContent()).getTask();
        Backlog backlog = ((BacklogEventDTO) event.getContent()).getBacklog();
        AuthoredUser authoredUser = event.getAuthoredUser();

        try {
            // The authored user is set before sending because the user and language lookups below
            // run under this context; an exception from either step is logged, and a failure
            // for performers does not skip the person in charge.
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            // 1. 给各执行人发逾期提醒消息
            sendOverdueBacklogMsg(task, backlog, authoredUser);
        } catch (Exception e) {
            log.warn("send overdue backlog msg failed", e);
        }
        try {
            // 2. 给负责人发逾期提醒消息
            sendOverdueTaskMsg(task, authoredUser);
        } catch (Exception e) {
            log.warn("send overdue task msg failed", e);
        }
    }

    /**
     * 给负责人发逾期提醒消息
     */
    private void sendOverdueTaskMsg(Task task, AuthoredUser authoredUser) {
        // 1. 获取待办负责人详细信息
        UserDTO userDTO = this.userService.getTargetUser(task.getPersonInCharge(), authoredUser.getToken());
        // If the person in charge cannot be resolved, no message is sent, and nothing is logged.
        if (null == userDTO) {
            return;
        }

        // 2. 发消息
        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(userDTO.getId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");//ATMC的项目来源,目前固定athena
        // The language is looked up for each recipient, so two recipients of one event can get
        // titles in different languages.
        String langName = this.userService.getUserLangNameByUserId(userDTO.getId(),
                authoredUser.getTenantId(), authoredUser.getToken());
        toRecordMsg.setLangName(langName);
        String taskName = MessageUtils.getMessageByLanguage(task.getName(), langName);
        // With a start of S and an end of E (each formatted as MM.dd), task name T and localized
        // text M, the title reads 【S-ET】M; note that there is no separator between the end date
        // and the task name.
        String title = String.format("【%s-%s%s】%s",
                TimeUtils.format(task.getStartTime(), "MM.dd"),
                TimeUtils.format(task.getEndTime(), "MM.dd"),
                taskName,
                messageUtils.getMessageByLangName("msg.record.task.overdue.msg", langName));
        toRecordMsg.setTitle(title);
        toRecordMsg.setType(TypeEnum.TASK.getValue());
        // For the person in charge, subType is the task's TM task id and type is TASK; the
        // performer messages use ACTIVITY instead.
        toRecordMsg.setSubType(task.getTmTaskId());
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.EXCEPTION_OR_OVERDUE.name());
        toRecordMsg.setCategory(CategoryEnum.OVERDUE.name());
        toRecordMsg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        toRecordMsg.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg.setSendDate(LocalDateTime.now());
        // The start and end times are taken from the task, whereas the performer messages use the
        // backlog's times.
        toRecordMsg.setStartTime(task.getStartTime());
        toRecordMsg.setEndTime(task.getEndTime());

        //消息content
        JSONObject content = new JSONObject();
        // id and mainTaskId are stored as strings, while engineType and routeId are stored as
        // returned.
        content.put("id", String.valueOf(task.getId()));
        content.put("mainTaskId", String.valueOf(task.getMainTaskId()));
        content.put("routeId", getRouteIdByTask(task));
        content.put("engineType", task.getEngineType());
        content.put("title", title);
        content.put("startTime", formatDate(task.getStartTime()));
        content.put("endTime", formatDate(task.getEndTime()));
        content.put("name", MessageUtils.getMessageByLanguage(task.getName(), langName));
        // Both kinds of message carry an empty msg and a status of 0 in their content.
        content.put("msg", "");
        content.put("status", 0);
        //消息content 结束
        toRecordMsg.setContent(content);

        // 发消息给负责人和代理人
        sendMsgToPerformerAndAgent(authoredUser, userDTO, task.getPersonInCharge(), toRecordMsg);
    }

    /**
     * 给各执行人发逾期提醒消息
     */
    private void sendOverdueBacklogMsg(Task task, Backlog backlog, AuthoredUser authoredUser) {
        // 1. 查任务待办的所有工作项的任务参与者和代理人
        List<BpmActivityWorkitem> workitemList = this.bpmActivityWorkitemMapper.selectExcludeOverdueByStepSqlId(backlog.getBpmActivityStepId());

        // An empty list sends nothing; a failing workitem is logged and the rest are still sent.
        for (BpmActivityWorkitem bpmActivityWorkitem : workitemList) {
            try {
                sendOverdueWorkitemMsg(task, backlog, bpmActivityWorkitem, authoredUser);
            } catch (Exception e) {
                log.warn("send overdue workitem msg failed", e);
            }
        }
    }

    /**
     * 给每个执行人发逾期提醒消息
     */
    private void sendOverdueWorkitemMsg(Task task, Backlog backlog, BpmActivityWorkitem workitem, AuthoredUser authoredUser) {
        // 1. 获取待办任务参与者详细信息
        UserDTO userDTO = this.userService.getTargetUser(workitem.getPerformerId(), authoredUser.getToken());
        // A performer who cannot be resolved is skipped without logging, and the loop moves on to
        // the next workitem.
        if (null == userDTO) {
            return;
        }

        // 2. 发消息
        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(userDTO.getId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");//ATMC的项目来源,目前固定athena
        String langName = this.userService.getUserLangNameByUserId(userDTO.getId(),
                authoredUser.getTenantId(), authoredUser.getToken());
        toRecordMsg.setLangName(langName);
        String taskName = MessageUtils.getMessageByLanguage(task.getName(), langName);
        String backlogName = MessageUtils.getMessageByLanguage(backlog.getName(), langName);
        // The backlog template is filled through String.format with the localized backlog name, so
        // it needs exactly one %s placeholder. The date range comes from the backlog, not the
        // task.
        String title = String.format("【%s-%s%s】%s",
                TimeUtils.format(backlog.getStartTime(), "MM.dd"),
                TimeUtils.format(backlog.getEndTime(), "MM.dd"),
                taskName,
                String.format(messageUtils.getMessageByLangName("msg.record.backlog.overdue.msg", langName), backlogName));
        toRecordMsg.setTitle(title);
        toRecordMsg.setType(TypeEnum.ACTIVITY.getValue());

        // 按照父待办id查询到父活动id，子待办类型为活动
        ActivityDefine activityDefine = this.activityDefineMapper.selectByBacklogId(backlog.getId());
        toRecordMsg.setSubType(activityDefine.getTmActivityId());
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.EXCEPTION_OR_OVERDUE.name());
        toRecordMsg.setCategory(CategoryEnum.OVERDUE.name());
        toRecordMsg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        toRecordMsg.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg.setSendDate(LocalDateTime.now());
        toRecordMsg.setStartTime(backlog.getStartTime());
        toRecordMsg.setEndTime(backlog.getEndTime());

        //消息content
        JSONObject content = new JSONObject();
        // id and activityId both hold the workitem id, one as a string and one unchanged. taskId
        // is the task id, and name uses the task name rather than the backlog name.
        content.put("id", String.valueOf(workitem.getId()));
        content.put("activityId", workitem.getId());
        content.put("taskId", task.getId());
        content.put("title", title);
        content.put("startTime", formatDate(backlog.getStartTime()));
        content.put("endTime", formatDate(backlog.getEndTime()));
        content.put("name", MessageUtils.getMessageByLanguage(task.getName(), langName));
        content.put("msg", "");
        content.put("status", 0);
        //消息content 结束
        toRecordMsg.setContent(content);

        // 发消息给执行人和代理人
        sendMsgToPerformerAndAgent(authoredUser, userDTO, workitem.getPerformerId(), toRecordMsg);
    }

}
