/*
 * Carries a login request's credentials and device data in. After login fills them, it carries the
 * tokens, user identity, default tenant and current branch out. Lombok generates the accessors.
 */
package com.drarenor.athena.dto;

import lombok.Data;

@Data
public class UserLoginDto {

    private String name;
    private String userId;
    private String userName;
    private String passwordHash;
    private String clientEncryptPublicKey;
    private String verificationCode;
    private String deviceId;
    private String identityType;
    private Integer state;
    private String token;
    private String iamToken;
    private String currentBranch;
    private String defaultTenantId;
    private String defaultTenantName;
    private boolean agreeAgreement;
}
