/*
 * Holds the id and name of the current user. create reads the user from UserHelper and copies the
 * two values only when a user is present, so it returns an object in every case.
 */
package com.drarenor.athena.dto;

import com.drarenor.athena.mysql.domain.user.UserPO;
import com.drarenor.athena.utils.user.UserHelper;

import lombok.Data;

@Data
public class UserInfoDto {

    private Long id;
    private String name;

    /**
     * 当前登录用户；未登录时为 null 字段
     */
    public static UserInfoDto create() {
        UserInfoDto userInfoDto = new UserInfoDto();
        UserPO user = UserHelper.getCurrentUser();
        if (user != null) {
            userInfoDto.setId(user.getId());
            userInfoDto.setName(user.getName());
        }
        return userInfoDto;
    }
}
