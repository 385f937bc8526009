/*
 * Designer user record holding display data, a state and the currently selected branch.
 */
package com.drarenor.athena.mysql.domain.user;

import lombok.Data;

/**
 * 设计器登录用户
 */
@Data
public class UserPO {

    private Long id;

    private String name;

    private String nickName;

    private String photo;

    private Integer state;

    private String currentBranch;
}
