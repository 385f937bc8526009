/*
 * An application granted to a user, identified by id and name.
 */
package com.drarenor.athena.atdm.action.dto;

import lombok.Data;

/**
 * 用户授权的应用
 */
@Data
public class UserAppDTO {

    private String id;

    private String name;
}
