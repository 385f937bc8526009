/*
 * Reacts to a task event by recording a "task closed" message for the task's person in charge.
 * This happens only for an EDIT operation that leaves the task in a state
 * BpmUtils.processIsComplete accepts. Each message is a MessageDO with a title and content
 * localized to the recipient's language. It is delivered through sendMsgToPerformerAndAgent from
 * AbstractRecordMsgSubscriber, using userService, messageUtils, getRouteIdByTask and formatDate
 * from the same base. recordNewTaskMsg builds the matching new-task message, and its category,
 * importance and text depend on the process's emergency flag. The two private predicates at the
 * end test a BPM JSON payload and a task's emergency value.
 */
package com.drarenor.athena.atmc.message.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.bpm.BpmUtils;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.eventbus.OperatorType;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.enentbus.RecordNewTaskEvent;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.MsgImportanceEnum;
import com.drarenor.athena.atmc.message.constant.MsgStateEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class RecordNewTaskMsgSubscriber extends AbstractRecordMsgSubscriber {
    private static final Logger log = LoggerFactory.getLogger(RecordNewTaskMsgSubscriber.class);

    @Subscribe
    private void handleRecordNewTaskEvent(RecordNewTaskEvent event) {
        Task task = event.getContent().getTask();
        // The task is logged for every event, before the close check below filters it.
        log.info("receiveTaskCloseEvent: {}", task);
        AuthoredUser authoredUser = event.getAuthoredUser();
        try {
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            String operatorType = event.getOperatorType();
            // The operator type is compared case-insensitively. A null state skips the message
            // without calling processIsComplete.
            if (OperatorType.EDIT.name().equalsIgnoreCase(operatorType) && task.getState() != null && BpmUtils.processIsComplete(task.getState())){//结案
                recordTaskClosedMsg(task,authoredUser);
            }
        }catch (Exception e){
            log.error("record task closed message failed, task: {}", task, e);
        }
    }

    /**
     * Records the closed-task message. Nothing is recorded when the person in charge cannot be
     * resolved to a user.
     */
    private void recordTaskClosedMsg(Task task, AuthoredUser authoredUser) {
        UserDTO userDTO = userService.query(task.getPersonInCharge(), authoredUser.getToken());
        if (userDTO == null) {
            return;
        }
        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(userDTO.getId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");
        // The recipient's language drives both the localized task name and the message text chosen
        // below.
        String langName = userService.getUserLangNameByUserId(userDTO.getId(), authoredUser.getTenantId(), authoredUser.getToken());
        String taskTargetName = MessageUtils.getMessageByLanguage(task.getName(), langName);
        // A task that starts March 5, ends March 9 and is named Review gets the title
        // 【03/05-03/09Review】. The name follows the date range with no separator.
        String title = String.format("【%s-%s%s】", TimeUtils.format(task.getStartTime(), "MM/dd"), TimeUtils.format(task.getEndTime(), "MM/dd"), taskTargetName);
        toRecordMsg.setTitle(title);
        toRecordMsg.setType(TypeEnum.TASK.getValue());

        toRecordMsg.setSubType(task.getTmTaskId());
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.OTHER.name());
        toRecordMsg.setCategory(CategoryEnum.OTHER.name());
        toRecordMsg.setCategory(CategoryEnum.OTHER.name());
        toRecordMsg.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        toRecordMsg.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg.setSendDate(LocalDateTime.now());
        toRecordMsg.setStartTime(task.getStartTime());
        toRecordMsg.setEndTime(task.getEndTime());

        JSONObject content = new JSONObject();
        // Ids are stored as strings in the content JSON, not as numbers.
        content.put("id", String.valueOf(task.getId()));
        content.put("mainTaskId", String.valueOf(task.getMainTaskId()));
        content.put("routeId", getRouteIdByTask(task));
        content.put("engineType", task.getEngineType());
        content.put("title", title);
        content.put("startTime", formatDate(task.getStartTime()));
        content.put("endTime", formatDate(task.getEndTime()));
        content.put("name", taskTargetName);

        // Only the text differs from the new-task content: the close message uses the
        // msg.record.task.closed key.
        String msg = messageUtils.getMessageByLangName("msg.record.task.closed", langName);
        content.put("msg", msg);
        content.put("status", 0);
        toRecordMsg.setContent(content);

        // The raw personInCharge value goes in as the performer id, while the MessageDO itself
        // carries the resolved user's id.
        sendMsgToPerformerAndAgent(authoredUser, userDTO, task.getPersonInCharge(), toRecordMsg);
    }

    /**
     * Records the new-task message. bpmProcess is dereferenced without a check, so it must be
     * non-null.
     */
    private void recordNewTaskMsg(Task task, BpmProcess bpmProcess, AuthoredUser authoredUser) {
        UserDTO userDTO = userService.query(task.getPersonInCharge(), authoredUser.getToken());
        if (userDTO == null) {
            return;
        }
        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(userDTO.getId());
        toRecordMsg.setTenantId(authoredUser.getTenantId());
        toRecordMsg.setSource("athena");
        String langName = userService.getUserLangNameByUserId(userDTO.getId(), authoredUser.getTenantId(), authoredUser.getToken());
        String taskTargetName = MessageUtils.getMessageByLanguage(task.getName(), langName);
        // Unlike the closed message, the dates here use dots, so the same task gives
        // 【03.05-03.09Review】.
        String title = String.format("【%s-%s%s】", TimeUtils.format(task.getStartTime(), "MM.dd"), TimeUtils.format(task.getEndTime(), "MM.dd"), taskTargetName);
        toRecordMsg.setTitle(title);
        toRecordMsg.setType(TypeEnum.TASK.getValue());

        toRecordMsg.setSubType(task.getTmTaskId());
        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.ATHENA_REMIND.name());
        // Only an emergency value of exactly 1 marks the message EMERGENCY and IMPORTANT. Null, 0,
        // 2 or any other value gives NEW and UNIMPORTANT.
        if (null != bpmProcess.getEmergency() && 1 == bpmProcess.getEmergency()) {
            toRecordMsg.setCategory(CategoryEnum.EMERGENCY.name());
            toRecordMsg.setImportance(MsgImportanceEnum.IMPORTANT.getImportance());
        } else {
            toRecordMsg.setCategory(CategoryEnum.NEW.name());
            toRecordMsg.setImportance(MsgImportanceEnum.UNIMPORTANT.getImportance());
        }
        toRecordMsg.setState(MsgStateEnum.UNREAD.getState());
        toRecordMsg.setSendDate(LocalDateTime.now());
        toRecordMsg.setStartTime(task.getStartTime());
        toRecordMsg.setEndTime(task.getEndTime());

        JSONObject content = new JSONObject();
        content.put("id", String.valueOf(task.getId()));
        content.put("mainTaskId", String.valueOf(task.getMainTaskId()));
        content.put("routeId", getRouteIdByTask(task));
        content.put("engineType", task.getEngineType());
        content.put("title", title);
        content.put("startTime", formatDate(task.getStartTime()));
        content.put("endTime", formatDate(task.getEndTime()));
        content.put("name", taskTargetName);

        String msg = null;
        // The text follows the same emergency test as the category. For a non-emergency task,
        // non-blank sourceIds are appended directly after the msg.record.new text. For example,
        // "A1,A2" follows that text with no separator.
        if (null != bpmProcess.getEmergency() && 1 == bpmProcess.getEmergency()) {
            msg = messageUtils.getMessageByLangName("msg.record.task.emergency.msg", langName);
        } else {
            if (StringUtils.isNotBlank(task.getSourceIds())){//附加来源
                 msg = messageUtils.getMessageByLangName("msg.record.new", langName) + task.getSourceIds();
            }else {
                msg = messageUtils.getMessageByLangName("msg.record.task", langName);
            }
        }
        content.put("msg", msg);
        content.put("status", 0);
        toRecordMsg.setContent(content);

        sendMsgToPerformerAndAgent(authoredUser, userDTO, task.getPersonInCharge(), toRecordMsg);
    }


    /**
     * Returns true only for a non-null payload whose originalProcessSerialNumber key is present
     * with a non-blank value.
     */
    private boolean isOriginalProcess(JSONObject bpmData) {
        return (null!=bpmData)
                && bpmData.containsKey("originalProcessSerialNumber")
                && StringUtils.isNotBlank(bpmData.getString("originalProcessSerialNumber"));
    }

    /**
     * Any positive emergency value counts here. So a value of 2 counts as an emergency in this
     * check but not in the equal-to-1 test on BpmProcess above.
     */
    private boolean isTaskEmergency(Task task) {
        return (0 < task.getEmergency());
    }

}
