/*
 * Holds carousel settings and its image list as a plain object with no table mapping. Lombok's
 * builder and both constructors let callers build it step by step or all at once.
 */
package com.drarenor.athena.semc.entity.portal;

import com.drarenor.athena.semc.dto.portal.PortalContentCarouselImage;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PortalContentCarousel implements Serializable {

    /**
     * 輪播圖廣播方式
     */
    private Integer rotatBroad ;

    /**
     * 輪播圖間隔時間
     */
    private Integer intervalTime ;

    /**
     * 輪播圖片內容
     */
    private List<PortalContentCarouselImage> imageList ;
}
