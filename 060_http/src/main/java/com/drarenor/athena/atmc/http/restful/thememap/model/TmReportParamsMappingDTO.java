/*
 * Describes how one report parameter is mapped: a type and value, a source and target schema, a
 * name, and an optional converter. The converter's type and untyped params map sit in
 * ConvertConfig, which offers a builder as well as no-argument and all-argument constructors.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;
import java.util.Map;
import lombok.NoArgsConstructor;
import lombok.Builder;
import lombok.AllArgsConstructor;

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
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ConvertConfig {
        private String type;
        private Map<String, Object> params;
    }
}
