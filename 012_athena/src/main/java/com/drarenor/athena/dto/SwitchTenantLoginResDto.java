/*
 * Groups the IAM token, team ID and token in one result object.
 */
package com.drarenor.athena.dto;

import lombok.Data;

/**
 * 切换租户后保存数据
 */
@Data
public class SwitchTenantLoginResDto{

    private String iamToken;

    private String teamId;

    private String token;

}
