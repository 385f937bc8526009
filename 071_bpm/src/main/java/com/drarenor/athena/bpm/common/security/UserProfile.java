/*
 * Serializable Lombok holder for the current user's and tenant's sid, id and name, plus the access
 * token.
 */
package com.drarenor.athena.bpm.common.security;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户信息，栏位名同 DW Profile 的 key
 */
@Data
public class UserProfile implements Serializable {
    private static final long serialVersionUID = 1L;
    private Long userSid;
    private String userId;
    private String userName;
    private Long tenantSid;
    private String tenantId;
    private String tenantName;
    private String token;
}
