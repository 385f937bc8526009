/*
 * Serializable carousel settings: height mode (fixed or automatic), background colour, padding
 * flag and height, plus the images shown. Lombok generates the accessors, builder and
 * constructors.
 */
package com.drarenor.athena.semc.dto.mobile;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class MobilePortalContentCarousel implements Serializable {

    //自动高度模式 1 固定 2 自动
    private Integer heightModel;

    //背景颜色
    private String backgroundColor;

    //留白标识 1 填满屏幕 2 元素留白
    private Integer paddingFlag;

    //高度
    private Integer height;

    /**
     * Each entry carries its own image type and jump target.
     */
    private List<MobilePortalContentCarouselImage> imageList;
}
