package com.drarenor.athena.auth.metadata.domain;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 授权策略匹配条件
 */
@Data
@Accessors(chain = true)
public class ResourceCondition {

    // 字段
    private String field;
    // 值
    private Object value;
}
