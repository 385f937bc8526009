/*
 * Plain data holder for an application record that inherits its tenant-scoped base fields from
 * TenantObject. It carries tags, parameter descriptions and APIs, a manifest, billing fields, a
 * free-form feature map, function-control flags and create/edit audit data. Lombok generates the
 * accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.domain.core.app;

import com.drarenor.athena.domain.common.ParamApi;
import com.drarenor.athena.domain.common.Tag;
import com.drarenor.athena.domain.common.TenantObject;
import com.drarenor.athena.domain.definition.FieldDescription;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;
import java.util.Map;

/**
 * With callSuper set to false, equals and hashCode compare only the fields declared in this class,
 * so two instances can be equal even when their inherited TenantObject fields differ.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class Application extends TenantObject {

    /**
     * 标签
     */
    private List<Tag> tags;

    /**
     * 参数说明
     */
    private List<FieldDescription> paramDescription;

    /**
     * 参数api
     */
    private List<ParamApi> paramApi;

    /**
     * 应用说明
     */
    private List<FieldDescription> manifest;

    /**
     * 应用类别
     */
    private String category;

    /**
     * 扩展资料
     */
    private String extendType;
    private String extendData;
    private String extendDisplay;

    /**
     * 特性
     */
    private Map<String, Object> feature;

    /**
     * 功能控管记录
     */
    private FunctionCtrl functionCtrl;

    /**
     * 是否为通用应用
     */
    private Boolean commonApp;

    /**
     * 资料来源
     */
    private String source;

    /**
     * 付费方式
     */
    private String payType;

    /**
     * 商品ID
     */
    private String billingGoodsId;

    /**
     * true : 表示可选择租户 , false : 表示全租户;
     */
    private Boolean individual;

    /**
     * true : 表示可个性化选取 ;
     */
    private Boolean individualAll;

    /**
     * 创建与修改信息
     */
    private Object createBy;
    /**
     * These boxed types stay null when unset, unlike primitives, which default to zero.
     */
    private Long createDate;
    private Object editBy;
    private Long editDate;

    private List<String> productLines;

    private Integer appType;
}
