/*
 * Request that checks one set of required actions against several resource ids of one type;
 * funcAuthVerifyBatch answers it per id.
 */
package com.drarenor.athena.auth.domain;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AuthBatchQuery {
    /**
     * 资源编号s
     */
    private List<String> resourceIds;

    /**
     * 操作
     */
    private String[] requiredActions;

    /**
     * 资源类型
     */
    private String resourceType;

}
