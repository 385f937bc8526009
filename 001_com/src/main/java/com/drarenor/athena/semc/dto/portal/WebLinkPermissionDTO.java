/*
 * Carries a link's permission flag, app type and jump target; the flag starts true unless
 * explicitly set.
 */
package com.drarenor.athena.semc.dto.portal;

import java.io.Serializable;

import lombok.Data;

@Data
public class WebLinkPermissionDTO implements Serializable {

    /**
     * 是否拥有租户权限
     */
    private Boolean isHavePerm = Boolean.TRUE;

    /**
     * 应用类型
     */
    private Integer type;

    /**
     * 跳转链接
     */
    private String jumpValue;
}
