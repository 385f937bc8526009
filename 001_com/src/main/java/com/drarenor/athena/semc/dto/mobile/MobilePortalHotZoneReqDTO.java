/*
 * Describes one hot zone on a mobile portal image: the jump type, its target path or custom
 * application scene id, and the zone coordinates.
 */
package com.drarenor.athena.semc.dto.mobile;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes fields in declaration order: jumpType, jumpTarget,
 * customApplicationId, coordinate.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class MobilePortalHotZoneReqDTO implements Serializable
{
    /**
     * 跳转类型
     */
    private Integer jumpType;
    /**
     * 跳转路径
     */
    private String jumpTarget;
    /**
     * 自定义应用场景id
     */
    private Long customApplicationId;
    /**
     * 热区坐标
     */
    private List<Double> coordinate;
}
