/*
 * A tenant-scoped record describing an application function: its tags, parameter and manifest
 * field descriptions, extension payload, feature map, billing details, ownership flags and
 * usage-limited module data. Lombok supplies accessors and value equality. Equality covers only
 * the fields declared here, because callSuper is false, so two applications that differ only in
 * inherited tenant fields compare equal.
 */
package com.drarenor.athena.agiledataquery.domain.app;

import com.drarenor.athena.agiledataquery.domain.common.Tag;
import com.drarenor.athena.agiledataquery.domain.common.TenantObject;
import com.drarenor.athena.agiledataquery.domain.definition.FieldDescription;
import com.drarenor.athena.agiledataquery.dto.ApplicationModuleFunctionInfoResultDTO;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;
import java.util.Map;

/**
 * 应用功能
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class Application extends TenantObject {

    /**
     * 标签
     */
    private List<Tag> tags;

    /**
     * 参数描述
     */
    private List<FieldDescription> paramDescription;
    /**
     * 参数对接口描述
     */
    private List<ParamApi> paramApi;

    /**
     * 功能描述
     */
    private List<FieldDescription> manifest;
    /**
     * 应用分类
     */
    private String category;

    /**
     * 扩展信息类型
     */
    private String extendType;

    /**
     * 扩展信息
     */
    private String extendData;

    /**
     * 扩展信息描述
     */
    private String extendDisplay;

    /**
     * 应用特性
     */
    private Map<String, Object> feature;

    /**
     * 功能管控
     */
    private FunctionCtrl functionCtrl;
    /**
     * 通用应用
     */
    private Boolean commonApp;
    /**
     * 来源system ab dm
     */
    private String source;

    /**
     * 付费类型
     */
    private String payType;

    /**
     * 商品编号
     */
    private String billingGoodsId;

    /*
     * 个性化应用标示
     * 用户个性化应用 :true
     * 租户个性化应用 :false
     * */
    private Boolean individual;

    /**
     * 个性化应用标识
     * 用户个性化应用标识所有人可见 :true
     * 租户个性化应用个人可见 :false
     */
    private Boolean individualAll;

    /**
     * Audit pair for creation: the actor is kept as an untyped Object and the time as a Long.
     */
    private Object createBy;

    private Long createDate;

    /**
     * Audit pair for the latest edit, typed the same way as the creation pair.
     */
    private Object editBy;

    private Long editDate;

    /**
     * 产品线
     */
    private List<String> productLines;

    /**
     * 应用简介
     */
    private String introduction;

    /**
     * 点宣文案
     */
    private String prompt;

    /**
     * 应用类型
     */
    private Integer appType;

    /**
     * The icon address is held as a plain string with no format check here.
     */
    private String iconUrl;

    /**
     * 限次模块列表
     */
    private List<String> functionModules;

    /**
     * 限次模块信息
     */
    private Map<Object, ApplicationModuleFunctionInfoResultDTO> moduleInfo;

    /**
     * 系统标签，enterprise or root
     */
    private String appSystem;
}
