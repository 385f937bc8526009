package com.drarenor.athena.domain.core.app;

import com.drarenor.athena.domain.common.TenantObject;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.annotation.Transient;

@Getter
@Setter
public class ApplicationRelation extends TenantObject {

    private String appCode;

    private String appName;

    private Integer appType;
    /**
     *  PrivateApplication : TAPP
     *  Entry : 快捷入口
     *  PublicApplication : 公用应用
     */
    private String type;

    /**
     * APP : 应用
     * API : 推送API
     * DIGI : 达一数位
     */
    private String source;
    /**
     * 是否为通用应用
     */
    @Transient
    private Boolean commonApp;

    /**
     *  用于对于PrivateApplication分类细分
     *  eg: 拜访提醒等 ; 表单审批等
     */
    private String subType;

    /**
     * The business key joins code, appCode, type and subType; a null part becomes the text "null"
     * rather than failing, so a missing subType still yields a distinct key.
     */
    @Override
    public String entityBizCode() {
        return getCode() + appCode + type + subType;
    }
}
