/*
 * Signed-in user with tenant and roles; TokenVerifyService fills it by copying IAM user info and
 * then setting the token.
 */
package com.drarenor.athena.appcore.auth.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class AuthoredUser {

    private Long sid;

    private String userId;

    private String userName;

    private String token;

    private Long tenantSid;

    private String tenantId;

    private String tenantName;

    private String identityType;

    private String version;

    private List<Map<String, Object>> roles;
}
