/*
 * Holds a query schema's data as a serializable bean, with its accessors, equals and hashCode
 * generated by Lombok's @Data.
 */
package com.drarenor.athena.adt.domain.dto.schema;

import com.drarenor.athena.adt.agileReport.controller.dto.ScrumBIBoardDTO;
import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class QuerySchemaDataDTO implements Serializable {

    private QuerySchemaMetricDTO metric;

    /**
     * Each dataflow step is a loosely typed map, the same shape the limit and sort builders
     * return.
     */
    private List<Map<String,Object>> dataflow;

    private String method;

    private QuerySchemaDatasetDTO dataset;

    private String boardTitle;

    private String title;

    private List<ScrumBIBoardDTO.BoardDesign> boardDesign;

    private String tips;


}
