/*
 * Mutable login result holder; Lombok generates getters, setters, value-based equality and
 * toString over every field.
 */
package com.drarenor.athena.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class UserLoginResDto {
    private String name;
    private String userId;
    private String userName;
    private String passwordHash;
    private String clientEncryptPublicKey;
    private Integer state;
    private String token;
    /**
     * Each new instance starts with "develop" here; it stays unless the setter replaces it.
     */
    private String currentBranch = "develop";
    private Long iamId;
    private String iamToken;
    private String defaultTenantId;
    private String defaultTenantName;
    /**
     * Boxed, so it stays null until set, unlike a primitive boolean.
     */
    private Boolean agreeAgreement;
    private String deviceId;
    private String identityType;

}
