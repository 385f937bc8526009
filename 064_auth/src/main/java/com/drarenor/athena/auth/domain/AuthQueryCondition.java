/*
 * Lists single permission queries and how their results combine; the default is AND, so every
 * query must pass unless OR is set.
 */
package com.drarenor.athena.auth.domain;

import com.drarenor.athena.auth.metadata.enums.CombineTypeEnum;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class AuthQueryCondition {
    /**
     * 组合类型
     */
    private CombineTypeEnum combineType = CombineTypeEnum.AND;

    /**
     * 集合
     */
    private List<AuthSingleQuery> authSingleQueryList;
}
