/*
 * Holds the metadata of one pushed object: its identity, description, formula, owning system,
 * version, per-language text, field schema, product lines and quick questions. Lombok generates
 * the accessors, equality and a builder, so the class has no logic of its own.
 */
package com.drarenor.athena.agiledataquery.model.pushMetadata;

import com.alibaba.fastjson.JSONObject;
import lombok.Builder;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * Instances are built with PushTableDTO.builder(); any field not set on the builder stays null.
 */
@Data
@Builder
public class PushTableDTO {
    // 对象ID
    private String metricId;
    // 对象名称
    private String metricName;
    // 备注描述
    private String description;
    // 产品类别
    private String prod;
    // 业务领域名称
    private String businessType;
    // 取值公式
    private String formula;
    // 系统编码
    private String applicationCode;
    // 系统名称
    private String applicationName;
    // 计费商品ID
    private String billingGoodsId;
    // 对象版本
    private String version;
    // 被推送的语言
    public Map<String, Map<String, String>> lang;
    // 字段结构
    private List<Object> fieldSchema;
    // 关联的多产品线
    private List<String> productLine;
    // 快捷问题实体
    private List<JSONObject> questions;
    // 快捷问题文本
    private String quickQuestion;
    /**
     * The metrics, entities and modules lists are typed as Object, so this class places no
     * constraint on their element shape.
     */
    private List<Object> metrics;
    private List<Object> entities;
    private List<Object> modules;
}
