package com.drarenor.athena.apimgmt.infra.prop;

import lombok.Data;

/**
 * Sender and administrator addresses of the notification mails.
 */
@Data
public class ApiMgmtMailProp {
    private String from;
    private String adminMail;
}
