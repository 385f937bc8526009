/*
 * Holds one report parameter's display and data-source settings, built through Lombok's builder;
 * for the boolean isUpdate, Lombok generates isUpdate() and setUpdate().
 */
package com.drarenor.athena.uibot.domain.core;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 参数信息
 *
 */
@Builder
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ReportParamsInfo {

    /**
     * 参数名称
     */
    private String paramsName;

    /**
     * 展示类型编碼
     */
    private String showTypeCode;
    /**
     * 展示類型名稱
     */
    private String showTypeName;

    /**
     * 當前參數數據來源dao地址
     */
    private String paramsApi;
    /**
     * Like every field here, this gets a Lombok getter and setter and counts in equals, hashCode
     * and toString.
     */
    private String paramsAttr;

    /**
     * 是否走的更新逻辑
     */
    private boolean isUpdate;
}
