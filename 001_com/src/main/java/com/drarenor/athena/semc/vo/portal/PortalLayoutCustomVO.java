/*
 * Lombok-backed holder for a layout label. Unlike the pre-query view, it carries tenantId and
 * createUserId, but has a single name and no icon.
 */
package com.drarenor.athena.semc.vo.portal;

import lombok.Data;

@Data
public class PortalLayoutCustomVO {
    private Long id;

    private Long labelId;

    private Integer labelIndex;

    private Integer labelType;

    private Integer defaultFlag;

    private String tenantId;

    private Integer dataType;

    private Integer isEnableTrue;

    private String name;

    private String createUserId;
}
