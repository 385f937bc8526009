/*
 * Builds and stores a notification telling the new performer in a reassign trace that a task has
 * been assigned to them. It looks up the receiver's language through userService and uses it to
 * localize the project name, task name and message template. It then formats three task dates and
 * assembles the JSON content, which holds a nested copy of the same fields. The record is passed
 * to sendMessageService.saveNewMessage under the acting user. No state is kept between calls; all
 * three injected services are used on each call.
 */
package com.drarenor.athena.atmc.message.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.MessageUtils;
import com.drarenor.athena.appcore.util.TimeUtils;
import com.drarenor.athena.atmc.common.enums.TypeEnum;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.domain.message.MessageDO;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.ptm.model.ReassignTrace;
import com.drarenor.athena.atmc.message.constant.CategoryEnum;
import com.drarenor.athena.atmc.message.constant.SubTypeCategoryEnum;
import com.drarenor.athena.atmc.proxy.aim.SendMessageService;

import java.time.LocalDateTime;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProjectMessageService {

    @Autowired
    private UserService userService;

    @Autowired
    private MessageUtils messageUtils;

    @Autowired
    private SendMessageService sendMessageService;

    /**
     * type is stored as operationType and chooses the template: exactly 1 selects the reassign
     * text, and any other value selects the handover text.
     */
    public void sendProjectMessage(AuthoredUser user, ReassignTrace trace, Task task, Integer type) {
        // The receiver is the new performer, not the caller; user supplies only the tenant ID and
        // the token for the language lookup.
        String receiver = trace.getNewPerformerId();
        MessageDO toRecordMsg = new MessageDO();
        toRecordMsg.setUserId(receiver);
        toRecordMsg.setTenantId(user.getTenantId());
        toRecordMsg.setSource("athena");

        String langName = userService.getUserLangMetadataAllTenant(receiver,user.getToken());
        // A null or blank language falls back to zh_TW, so every later localization call gets a
        // language name.
        if(StringUtils.isBlank(langName)){
            langName = "zh_TW";
        }

        String projectName = MessageUtils.getMessageByLanguage(task.getProjectName(), langName);

        // A blank task name falls back to the localized project name, so name is filled even for
        // tasks without their own name.
        String name = StringUtils.isNotBlank(task.getName()) ? MessageUtils.getMessageByLanguage(task.getName(),langName):projectName;

        toRecordMsg.setType(TypeEnum.TASK.getValue());
        toRecordMsg.setSubType(task.getTmTaskId());
        toRecordMsg.setSendDate(LocalDateTime.now());

        toRecordMsg.setSubTypeCategory(SubTypeCategoryEnum.ATHENA_REMIND.name());

        toRecordMsg.setCategory(CategoryEnum.NEW.name());

        // All three dates use the same yyyy/MM/dd pattern, so the copies in messageFiled, in
        // content and in the message text match.
        String startTime = TimeUtils.format(task.getStartTime(), "yyyy/MM/dd");
        String endTime = TimeUtils.format(task.getEndTime(),"yyyy/MM/dd");
        String createTime = TimeUtils.format(task.getCreateTime(), "yyyy/MM/dd");

        // messageFiled repeats the top-level fields so that readers of either level of the content
        // see the same values.
        JSONObject messageFiled = new JSONObject();
        messageFiled.put("startTime", startTime);
        messageFiled.put("endTime", endTime);
        messageFiled.put("createTime", createTime);
        messageFiled.put("projectName", projectName);
        messageFiled.put("name", name);
        messageFiled.put("operationType", type);
        messageFiled.put("operator", trace.getOperatorName());

        JSONObject content = new JSONObject();
        content.put("id", task.getId());
        content.put("messageFiled", messageFiled);
        content.put("startTime", startTime);
        content.put("endTime", endTime);
        content.put("createTime", createTime);
        content.put("projectName", projectName);
        content.put("name", name);
        content.put("status", 0);
        content.put("operationType", type);
        content.put("operator", trace.getOperatorName());

        String msgKey = 1 == type ? "project.add.from.reassign.email" : "project.add.from.handover.email";
        // String.format fills the template's specifiers in this order: createTime, name,
        // startTime, endTime, operator name. A template that expects them in a different order
        // will show the values in the wrong places.
        String msg = String.format(messageUtils.getMessageByLangName(msgKey,langName), createTime, name, startTime, endTime, trace.getOperatorName());
        content.put("msg", msg);
        // The same text is used both as the in-app message and as the email body.
        content.put("emailMsg", msg);

        toRecordMsg.setContent(content);

        sendMessageService.saveNewMessage(user, toRecordMsg);
    }

}
