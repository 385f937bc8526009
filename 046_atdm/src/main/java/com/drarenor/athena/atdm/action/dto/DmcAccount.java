/*
 * Bucket and credentials of the DMC account that holds the attachments.
 */
package com.drarenor.athena.atdm.action.dto;

import lombok.Data;

/**
 * 附件所在DMC的账号
 */
@Data
public class DmcAccount {

    private String bucket;

    private String userName;

    private String password;
}
