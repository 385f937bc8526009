package com.drarenor.athena.iam.sdk.meta.dto.response;

import lombok.Data;

/**
 * User identity that IAM gives for a token.
 */
@Data
public class AuthoredUserDTO {

    private Long sid;

    private String userId;

    private String userName;

    private String token;

    private Long tenantSid;

    private String tenantId;

    private String tenantName;

    private String identityType;

    private String version;
}
