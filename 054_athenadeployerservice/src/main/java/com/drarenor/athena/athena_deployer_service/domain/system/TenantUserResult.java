/*
 * One page of tenant users as raw JSON objects, plus total, a boxed Integer that stays null if
 * unset.
 */
package com.drarenor.athena.athena_deployer_service.domain.system;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 租户用户分页结果
 */
@Data
@Accessors(chain = true)
public class TenantUserResult {

    private List<JSONObject> userList;

    private Integer total;
}
