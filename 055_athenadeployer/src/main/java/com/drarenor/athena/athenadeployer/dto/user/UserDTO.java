/*
 * @Data bean of a token, user id and name, and tenant id and name, all held as plain strings.
 */
package com.drarenor.athena.athenadeployer.dto.user;

import lombok.Data;

/**
 * IAM 登录或 token 解析得到的用户
 */
@Data
public class UserDTO {
    private String token;
    private String userId;
    private String userName;
    private String tenantId;
    private String tenantName;
}
