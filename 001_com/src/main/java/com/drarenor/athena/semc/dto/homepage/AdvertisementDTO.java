/*
 * Holds the fields of one advertisement as a serializable value object, with Lombok generating
 * accessors, equals, hashCode, toString, a builder and both constructors. Times, durations and
 * status are kept as plain strings, so no format is checked here.
 */
package com.drarenor.athena.semc.dto.homepage;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * The builder calls the all-args constructor, so that constructor must be declared explicitly once
 * the no-args constructor is also declared.
 */
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Data
public class AdvertisementDTO implements Serializable {

    /**
     * A fixed version ID keeps serialized instances readable after compatible field changes;
     * changing it breaks deserializing older data.
     */
    private static final long serialVersionUID = -7613933053020695424L;
    /**
     * 广告ID
     */
    private String id;
    /**
     * 广告标题
     */
    private String adTitle;

    /**
     * 发布区域
     */
    private String adLaunchArea;

    /**
     * 广告说明
     */
    private String adDesc;

    /**
     * 广告来源链接
     */
    private String adUrl;

    /**
     * 广告图片链接
     */
    private String adImgUrl;
    /**
     * 广告状态
     */
    private String adStatus;
    /**
     * 有效期间
     */
    private String effectiveDuration;

    /**
     * 生效时间
     */
    private String effectiveTime;

    /**
     * 失效时间
     */
    private String lostEffectiveTime;
    /**
     * 创建人ID
     */
    private String creatorId;
    /**
     * 创建人
     */
    private String creatorName;
    /**
     * 创建日期
     */
    private String createTime;

    /**
     * 产品Code
     */
    private String productCode;
    /**
     * 部门Code
     */
    private String departmentCode;

    /**
     * 显示区域
     */
    private String serviceRegion;
    /**
     * 显示区域 (多语言显示)
     */
    private String regionDisplayName;

    /**
     * 触发点
     */
    private String triggerPoint;
    /**
     * 触发事件
     */
    private String triggerEvent;

    /**
     * 已读状态
     */
    private Boolean readStatus;

    /**
     * 剩余时间
     */
    private String remainingTime;
}
