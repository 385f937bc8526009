/*
 * Sends task notification emails when a BPM activity step creates work items. The step's
 * emailMessage block decides whether anything is sent: it must exist, be non-empty, not be marked
 * sendEmail false, and name contacts. For each new work item, the email service builds the
 * content, swaps in event ids for the process serial number and sends it. The event's user is set
 * on the auth context before this starts.
 */
package com.drarenor.athena.atmc.enentbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.common.domain.BpmProcess;
import com.drarenor.athena.atmc.common.domain.eventbus.ActivityEventDTO;
import com.drarenor.athena.atmc.email.service.EmailService;
import com.drarenor.athena.atmc.enentbus.EmailBpmActivityEvent;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;
import com.google.common.eventbus.Subscribe;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SendEmailMsgSubscriber {
    private static final Logger log = LoggerFactory.getLogger(SendEmailMsgSubscriber.class);
    @Autowired
    private EmailService emailService;
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;
    @Autowired
    private EnvProperties envProperties;

    @Subscribe
    public void sendEmailMsg(EmailBpmActivityEvent event) {
        try {
            processEvent(event);
        } catch (Exception ex) {
            log.warn(ex.getMessage(), ex);
        }
    }

    private void processEvent(EmailBpmActivityEvent event) {
        ActivityEventDTO activityEventDTO = event.getContent();
        BpmActivityStep bpmActivityStep = activityEventDTO.getBpmActivityStep();
        // Optional.of throws when the process is null, and the catch in sendEmailMsg logs it. The
        // serial number falls back to an empty string only when the process has none.
        String processSerialNumber = Optional.of(activityEventDTO.getBpmProcess()).map(BpmProcess::getProcessSerialNumber).orElse("");
        AuthoredUser authoredUser = event.getAuthoredUser();

        log.info("[SendEmail] start: processSerialNumber: {}, {}", processSerialNumber, bpmActivityStep);
        if (authoredUser == null) {
            log.info("[SendEmail] return");
            return;
        }

        if (bpmActivityStep == null ||
            bpmActivityStep.getData() == null ||
            !bpmActivityStep.getData().containsKey(EmailService.EMAIL_MESSAGE)) {
            log.info("[SendEmail] return");
            return;
        }
        JSONObject emailMsgJsonObj = bpmActivityStep.getData().getJSONObject(EmailService.EMAIL_MESSAGE);
        if (null == emailMsgJsonObj || emailMsgJsonObj.isEmpty()) {
            log.info("[SendEmail] {} not contains emailMessage, return", processSerialNumber);
            return;
        }

        // Only an explicit false stops sending; a missing or null sendEmail flag lets the email go
        // out.
        if (emailMsgJsonObj.containsKey("sendEmail") && null != emailMsgJsonObj.get("sendEmail") && !emailMsgJsonObj.getBoolean("sendEmail")) {
            log.info("[SendEmail] {} mark not sendEmail, return", processSerialNumber);
            return;
        }

        //获取邮件通知配置信息的相关收件人
        if (!emailMsgJsonObj.containsKey("contacts") || StringUtils.isBlank(emailMsgJsonObj.getString("contacts"))) {
            log.info("[SendEmail] {} contacts is blank, return", processSerialNumber);
            return;
        }

        try {
            // The user goes on the auth context before the email service is called, so those calls
            // see the event's user.
            AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
            List<BpmActivityWorkitem> workItemList = activityEventDTO.getAddWorkitemList();
            if (CollectionUtils.isEmpty(workItemList)) {
                return;
            }
            // A group id other than zero marks merged work items. Example: group ids 0, 7, 7 make
            // hasGroup true, so the 0 item is skipped and two emails go out; ids 0, 0 send both.
            boolean hasGroup = workItemList.stream().filter(x -> x.getGroupId() != 0).count() > 0;
            for (BpmActivityWorkitem workitem : workItemList) {
                if (hasGroup && workitem.getGroupId() == 0) {
                    // 合并任务的主任务不发送邮件
                    log.info("[SendEmail] merged main workItem, skip send email: processSerialNumber: {}, workItemId: {}",
                        processSerialNumber, workitem.getWorkitemId());
                    continue;
                }
                String accountType = "COMMON";
                // Work items that target the configured external common tenant use the ENTERPRISE
                // account type; all others use COMMON.
                if(Objects.equals(workitem.getTargetTenantId(), envProperties.getExternalCommonTenantId()) ){
                    accountType ="ENTERPRISE";
                }

                // Content is rebuilt for each work item from the step's emailMessage block, so
                // each email carries its own task id, account type and tenant.
                JSONObject taskEmailContent = emailService.buildTaskEmailContent(bpmActivityStep.getData().getJSONObject(EmailService.EMAIL_MESSAGE), workitem.getId(),accountType, workitem.getTargetTenantId());
                JSONObject newTaskEmailContent = emailService.replaceEmailEventId(processSerialNumber, taskEmailContent);
                emailService.sendEmail(newTaskEmailContent);
            }
            log.info("[SendEmail] finished: processSerialNumber: {}, {}", processSerialNumber, "OK");
        } catch (RuntimeException ex) {
            log.warn("[SendEmail] send email failed, processSerialNumber: {}, exception: ",
                processSerialNumber, ex);
        }
    }
}
