/*
 * Describes a report by code, type and business code, with a list of parameter mappings and a
 * separate single tbbParamsMapping of the same mapping type.
 */
package com.drarenor.athena.atmc.http.restful.thememap.model;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportParamsMappingDTO;
import lombok.Data;

import java.util.List;

/**
 * TmReportDTO
 */
@Data
public class TmReportDTO {
    private String reportCode;
    private List<TmReportParamsMappingDTO> paramsMapping;
    private String reportType;
    private String bizCode;
    private TmReportParamsMappingDTO tbbParamsMapping;
}
