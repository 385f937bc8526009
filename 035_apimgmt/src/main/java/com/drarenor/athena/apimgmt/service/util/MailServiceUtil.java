/*
 * Holds the mail service in a static field once Spring injects it through setService, so static
 * code can send mail without its own injection.
 */
package com.drarenor.athena.apimgmt.service.util;

import com.drarenor.athena.apimgmt.services.ApiMgmtMailService;

import jakarta.mail.MessagingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MailServiceUtil extends GenericServiceUtil<ApiMgmtMailService> {

    private static ApiMgmtMailService service;

    @Override
    @Autowired
    public void setService(ApiMgmtMailService pService) {
        service = pService;
    }

    /**
     * Returns null until Spring has called setService, so sendMail and sendMailToAdmin throw
     * NullPointerException if they are called earlier.
     */
    public static ApiMgmtMailService getService() {
        return service;
    }

    @Deprecated
    public static void sendMail(String pTo, String pMailContent, String pSubject) throws MessagingException {
        getService().sendMail(pTo, pMailContent, pSubject);
    }

    public static void sendMailToAdmin(String pMailContent, String pSubject){
        getService().sendMailToAdmin(pMailContent, pSubject);
    }
}
