/*
 * Records one authorization operation: payload, action, time, operator and tenant; chained setters
 * return this so calls can be strung together.
 */
package com.drarenor.athena.auth.metadata.domain;

import java.util.Date;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AuthLog {
    // 授权数据内容
    private String param;
    // 授权操作
    private String operate;
    // 操作时间
    private Date time;
    // 操作人
    private String operate_user;
    // 操作租户
    private String operate_tenant;
}
