/*
 * Adds an unconstrained integer call source, which may be null, to the common id request.
 */
package com.drarenor.athena.semc.dto.news;

import lombok.Data;

@Data
public class NewsUserNewsDetailReq extends NewsCommonIdReq {

    /**
     * 调用来源
     */
    private Integer callSource;

}
