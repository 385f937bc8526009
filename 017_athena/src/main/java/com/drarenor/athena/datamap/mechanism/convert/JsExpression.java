package com.drarenor.athena.datamap.mechanism.convert;

import lombok.Data;

import java.util.HashSet;
import java.util.Set;

/**
 * js表达式解析的实体对象
 *
 */
@Data
public class JsExpression {


    /**
     * 表达式
     */
    private String expression;
    /**
     * 动态方法
     */
    @Deprecated
    private Set<String> function = new HashSet<>();

    /**
     * 动态方法
     */
    private Set<DynamicFunction> dynamicFunction = new HashSet<>();


}
