/*
 * One resource id with its type and required actions; funcAuthVerifySingle turns each into a
 * one-id batch query.
 */
package com.drarenor.athena.auth.domain;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AuthSingleQuery {
    /**
     * 资源编号
     */
    private String resourceId;

    /**
     * 操作
     */
    private String[] requiredActions;

    /**
     * 资源类型
     */
    private String resourceType;
}
