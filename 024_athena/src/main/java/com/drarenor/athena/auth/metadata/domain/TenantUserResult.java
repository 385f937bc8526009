/*
 * Holds one page of users as loose key-value maps, together with a total.
 */
package com.drarenor.athena.auth.metadata.domain;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 租户下的用户（分页）
 */
@Data
public class TenantUserResult {

    private List<Map<String, Object>> userList;
    private Integer total;
}
