/*
 * Declares the email operations of the module: resending task and backlog emails, building and
 * sending task notification content, binding, listing and toggling templates, reading and editing
 * email rules, and sending with a template. In SendEmailMsgSubscriber, each new work item's
 * content goes through buildTaskEmailContent, then replaceEmailEventId with the process serial
 * number, then the single-argument sendEmail.
 */
package com.drarenor.athena.atmc.email.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.email.ActivityEmail;
import com.drarenor.athena.atmc.email.domain.EmailResendBacklogDTO;
import com.drarenor.athena.atmc.email.domain.EmailResendDTO;
import com.drarenor.athena.atmc.email.domain.EmailRulesDTO;
import com.drarenor.athena.atmc.email.domain.EmailSendWithTemplateParamDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateBindDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateListDTO;
import com.drarenor.athena.atmc.email.domain.EmailTemplateStateDTO;

import java.util.List;

import net.sf.json.JSONObject;

public interface EmailService {
    /**
     * Key under which a BPM activity step's data holds its email configuration;
     * SendEmailMsgSubscriber reads the block under this key and skips the step when the key is
     * absent.
     */
    String EMAIL_MESSAGE = "emailMessage";
    void resendEmail(EmailResendDTO emailResendDTO);

    JSONObject replaceEmailEventId(String processSerialNumber, JSONObject content);

    void sendEmail(JSONObject content);

    JSONObject buildTaskEmailContent(JSONObject emailMessage, Long taskId, String accountType, String tenantId);

    void sendEmail(Long taskId, String accountType, JSONObject emailContent, String tenantId, String processSerialNumber);

    void bindTemplate(EmailTemplateBindDTO dto);

    EmailTemplateListDTO templateList(AuthoredUser authoredUser, Long page, Long limit);

    EmailRulesDTO emailRules(AuthoredUser authoredUser, Long id) throws Exception;

    void editEmailRules(AuthoredUser authoredUser, EmailRulesDTO dto) throws Exception;

    void changeTemplateState(AuthoredUser authoredUser, EmailTemplateStateDTO dto);

    void resendBacklogEmail(EmailResendBacklogDTO dto);

    String genTaskLinkUrl(Long taskId, String accountType, String tenantId);

    List<ActivityEmail> selectTemplates(String scene, Integer pageNum, Integer pageSize, String sort, String order, String sceneName);

    List<String> sendWithTemplate(EmailSendWithTemplateParamDTO paramDTO);
}
