package com.drarenor.athena.semc.dto.portal;

import java.io.Serializable;

import lombok.Data;

/**
 * 门户模板图片信息
 */

@Data
public class PortalContentCarouselImage implements Serializable {

    /**
     * 图片类型
     */
    private Integer imgType;

    /**
     * 图片修饰
     */
    private String contentIcon;

    /**
     * 图片地址
     */
    private String imageUrl;

    /**
     * 跳转类型
     */
    private Integer jumpType;

    /**
     * 跳转目标
     */
    private Integer jumpTarget;

    /**
     * 跳转值
     */
    private String jumpValue;

    /**
     * 跳转名称
     */
    private String jumpName;

    /**
     * 是否需要校验权限
     */
    private Integer isNeedCheckPerm;
}
