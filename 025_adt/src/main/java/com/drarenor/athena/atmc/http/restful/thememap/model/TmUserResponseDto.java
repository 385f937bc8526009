/*
 * Lombok data holder that pairs a user id with a user name.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import lombok.Data;

/**
 * 任务/快照的所属用户
 */
@Data
public class TmUserResponseDto {

    private String userId;

    private String userName;
}
