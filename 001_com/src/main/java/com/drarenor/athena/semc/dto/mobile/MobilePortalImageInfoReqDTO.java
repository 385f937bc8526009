/*
 * Pairs an image, by id and URL, with the hot zones laid over it, so one image and its zones
 * travel together.
 */
package com.drarenor.athena.semc.dto.mobile;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The builder leaves hotZoneList null unless it is set; Lombok still generates its getter and
 * setter.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@Builder
public class MobilePortalImageInfoReqDTO implements Serializable
{

    /**
     * 图片id
     */
    private String imageId;
    /**
     * 图片路径
     */
    private String imageUrl;
    /**
     * 所有热区列表
     */
    List<MobilePortalHotZoneReqDTO> hotZoneList;
}
