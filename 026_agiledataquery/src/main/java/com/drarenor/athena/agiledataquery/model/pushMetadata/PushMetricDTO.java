package com.drarenor.athena.agiledataquery.model.pushMetadata;

import lombok.Builder;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 推送指标元数据模型dto
 */
@Data
@Builder
public class PushMetricDTO {
    /**
     * 元数据id
     */
    private String metricId;
    /**
     * 元数据名称
     */
    private String metricName;
    /**
     * 描述
     */
    private String description;
    /**
     * 产品方案
     */
    private String prod;
    /**
     * 业务类型
     */
    private String businessType;
    /**
     * 指标公式
     */
    private String formula;
    /**
     * 来源系统标识 （各微服务编码）
     */
    private String applicationCode;
    /**
     * 来源服务名称 （微服务名称）
     */
    private String applicationName;
    /**
     * 计费商品id
     */
    private String billingGoodsId;
    /**
     * 版本
     */
    private String version;
    /**
     * 多语系
     */
    public Map<String, Map<String, String>> lang;
    /**
     * 详细信息
     */
    private List<Object> fieldSchema;

    /**
     * 产品列表
     */
    private List<String> productLine;
}
