/*
 * Holds a label's code, name and translations, and whether it is active by default. It also holds
 * the value assigned to it, how that value is obtained, and the candidate return fields.
 */
package com.drarenor.athena.knowledgegraph.domain.cardfield;

import java.util.List;
import java.util.Map;

public class Label {

    /**
     * 标签ID
     */
    private String code;

    /**
     * 标签名称
     */
    private String name;

    /**
     * 标签多语言
     */
    private Map<String, String> lang;

    /**
     * 是否默认激活
     */
    private boolean defaultEffective;

    /**
     *  赋值的值
     */
    private String value;

    /**
     * 给value赋值的方式
     */
    private String obtainType;

    /**
     * 如何是接口比对类型，返回字段支持配置多个，取第一个非空
     */
    private List<ReturnField> returnFields;
}
