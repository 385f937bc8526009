/*
 * Request parameters for downloading base data: paging, sort and search criteria as raw maps, the
 * action to run, and a nested block of position codes.
 */
package com.drarenor.athena.atdm.dto;

import com.drarenor.athena.atdm.importstatistics.dto.ActionInfoDTO;

import com.drarenor.athena.atdm.datasource.dto.PageInfo;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import java.util.List;
import java.util.Map;

@Data
public class DownloadBaseDataParamDTO {

    private PageInfo pageInfo;

    /**
     * Raw Map entries carry no type parameters, so callers must cast keys and values when reading
     * them.
     */
    private List<Map> sortInfo;

    private List<Map> searchInfo;

    private ActionInfoDTO actionInfo;

    private String application;

    private String type;

    private PositionParam positionParams;

    /**
     * Nested holder with Lombok getters and setters only, so it has no generated equals or
     * toString.
     */
    @Getter
    @Setter
    public static class PositionParam{

        private String code;

        private String category;

        private String appCode;

        private String resCode;

        private String ifCustom;

        private String backlogId;
    }
}
