/*
 * One carousel image: the icon name, the image type, and where a tap jumps (a page, a fragment or
 * a URL).
 */
package com.drarenor.athena.semc.dto.mobile;

import java.io.Serializable;

import lombok.Data;

@Data
public class MobilePortalContentCarouselImage implements Serializable {

    //图片名称
    private String contentIcon;

    //1 固定图片 2 动态图片
    private Integer imgType;


    //1.页面2.碎片3.网址
    private Integer jumpType;

    //跳转目标路由或地址
    private String jumpTarget;

    private Long customApplicationId;

}
