/*
 * Sends HTML mail through Spring's JavaMailSender from the configured sender address.
 * sendMailToAdmin sends to the configured admin address and logs any failure instead of throwing
 * it.
 */
package com.drarenor.athena.apimgmt.services;

import com.drarenor.athena.apimgmt.infra.prop.ApiMgmtMailProp;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeMessage;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class ApiMgmtMailService {

    @Autowired
    private JavaMailSender mailSender;
    @Autowired
    private ApiMgmtMailProp mailProp;

    public void sendMail(String pTo, String pMailContent, String pSubject) throws MessagingException {
        MimeMessage tMessage = mailSender.createMimeMessage();
        MimeMessageHelper tHelper = new MimeMessageHelper(tMessage, "UTF-8");
        tHelper.setFrom(mailProp.getFrom());
        // Recipients may be separated by commas or semicolons, so two entries joined by ';' become
        // two addresses. A null pTo throws NullPointerException.
        tHelper.setTo(pTo.split("[,;]"));
        tHelper.setSubject(pSubject);
        // true marks the text as HTML. The helper's UTF-8 setting is the encoding used for it.
        tHelper.setText(pMailContent, true);
        mailSender.send(tMessage);
    }

    /**
     * Mails the administrators; a failure is logged only.
     */
    public void sendMailToAdmin(String pMailContent, String pSubject) {
        try {
            sendMail(mailProp.getAdminMail(), pMailContent, pSubject);
        } catch (Exception e) {
            log.error("send mail to admin failed: " + e.getMessage(), e);
        }
    }
}
