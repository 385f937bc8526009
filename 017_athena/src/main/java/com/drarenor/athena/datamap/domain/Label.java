package com.drarenor.athena.datamap.domain;

import java.util.List;
import java.util.Map;

/**
 * 标签
 **/
public class Label {
    /**
     * 标签编码
     */
    private String code;
    /**
     * 标签名称
     */
    private String name;
    /**
     * 标签
     */
    private Map<String,String> lang;
    /**
     * 默认有效
     */
    private boolean defaultEffective;
    /**
     * 参照值
     */
    private String value;
    /**
     * 获取类型
     */
    private String obtainType;
    /**
     * 返回栏位
     */
    private List<ReturnField> returnFields;
}
