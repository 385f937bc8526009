/*
 * Login request body sent to IAM: user id, password hash, client key, verification code and device
 * data.
 */
package com.drarenor.athena.http.iam.dto;

import lombok.Data;

@Data
public class IamUserLoginReqDto {

    private String userId;
    private String passwordHash;
    private String clientEncryptPublicKey;
    private String verificationCode;
    private String deviceId;
    private String identityType;
}
