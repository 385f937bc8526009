package com.drarenor.athena.atmc.http.restful.thememap.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

/**
 * TmReportParamsMappingDTO
 */
@Data
public class TmReportParamsMappingDTO {
    private String type;
    private String value;
    private String targetSchema;
    private String name;
    private ConvertConfig converter;
    private String sourceSchema;

    @Data
    public static class ConvertConfig {
    }
}
