/*
 * Plain Lombok holder; all three fields, sid included, are strings.
 */
package com.drarenor.athena.auth.metadata.domain;

import lombok.Data;

/**
 * 可授权的用户：id、名称、sid
 */
@Data
public class AuthUserInfo {
    private String id;
    private String name;
    private String sid;
}
