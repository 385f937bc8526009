/*
 * Carries the settings for one mobile portal title block: background colour, an optional icon with
 * its style, type and source, main and sub titles with their colours, an optional link with its
 * jump type and target, and an application id. Flags and styles are integer codes whose values are
 * listed on each field.
 */
package com.drarenor.athena.semc.dto.mobile;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Builder needs an all-args constructor, which Lombok stops generating once the no-args one is
 * declared, so both constructors are listed.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MobilePortalTitleInfoReqDTO implements Serializable {

    /**
     * 背景色
     */
    private String backgroundColor;

    /**
     * 是否启动图标，
     */
    private Integer iconFlag;

    /**
     * ICON风格 1:色块，2:图标
     */
    private Integer iconStyle;

    /**
     * ICON颜色
     */
    private String iconColor;

    /**
     * ICON类型 1：bse_icon，2：icon-icon表
     */
    private Integer iconType;

    /**
     * ICON引用地址
     */
    private String iconUrl;

    /**
     * ICON值
     */
    private String icon;

    /**
     * 主标题名
     */
    private String mainTitleName;

    /**
     * 主标题颜色
     */
    private String mainTitleColor;

    /**
     * 子标题名
     */
    private String subTitleName;

    /**
     * 子标题颜色
     */
    private String subTitleColor;

    /**
     * 是否启动链接
     */
    private Integer linkFlag;

    /**
     * 链接名
     */
    private String linkName;

    /**
     * 链接颜色
     */
    private String linkColor;

    /**
     * 跳转类型 1:功能发放，2：外链
     */
    private Integer jumpType;

    /**
     * 跳转目标
     */
    private String jumpTarget;

    /**
     * AthenaGPT应用ID
     */
    private Long customApplicationId;

}
