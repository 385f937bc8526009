/*
 * Lombok @Data gives this holder accessors, equals, hashCode and toString for a layout label row
 * with its index, type, flags, several name variants and an icon.
 */
package com.drarenor.athena.semc.vo.portal;

import lombok.Data;

@Data
public class PortalLayoutCustomPreQueryVO {
    private Long id;

    private Long labelId;

    private Integer labelIndex;

    private Integer labelType;

    private Integer defaultFlag;

    private String name;

    private String nameTw;

    private Integer dataType;

    private Integer isEnableTrue;

    private String nameZh;

    private String nameUs;

    private String icon;
}
