/*
 * Request body for a mock data lookup: field metadata, a count and optional pagination settings,
 * with accessors generated by Lombok's @Data.
 */
package com.drarenor.athena.dao;

import com.drarenor.athena.dto.action.ApiDataFieldMetadataDTO;

import lombok.Data;

@Data
public class ActionMetaDataDto {
    private ApiDataFieldMetadataDTO metaDataDto;
    private Integer num;
    private Boolean isPaginate;
    private PageInfo pageInfo;

    @Data
    public class PageInfo{
        private Integer pageNo;
        private Integer pageSize;
        private Integer totalResults;

    }

}
