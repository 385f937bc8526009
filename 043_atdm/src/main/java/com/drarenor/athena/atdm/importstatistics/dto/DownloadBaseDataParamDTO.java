/*
 * Carries paging, sort and search criteria plus action info for a base-data download; Lombok
 * generates accessors.
 */
package com.drarenor.athena.atdm.importstatistics.dto;

import com.drarenor.athena.atdm.datasource.dto.PageInfo;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class DownloadBaseDataParamDTO {
    private PageInfo pageInfo;

    /**
     * Raw maps, so keys and values are not type-checked.
     */
    private List<Map> sortInfo;

    private List<Map> searchInfo;

    private ActionInfoDTO actionInfo;

    private String application;
}
