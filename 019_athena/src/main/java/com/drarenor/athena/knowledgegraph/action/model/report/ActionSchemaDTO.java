/*
 * Lombok data holder for a report query schema, combining dimensions, measures, computed fields, a
 * nested filter tree, sorting, paging, parameters and a model id.
 */
package com.drarenor.athena.knowledgegraph.action.model.report;

import lombok.Data;

import java.util.List;

@Data
public class ActionSchemaDTO {
    private List<ComputedField> computedFields;
    private List<Dimension> dimensions;
    /**
     * As a primitive boolean it defaults to false when not set.
     */
    private boolean distinct;
    private PlaygroundFilterDTO filter;
    private List<String> fixedFields;
    private List<Measure> measures;
    private String modelId;
    private Page page;
    private List<Param> params;
    private List<SortField> sortFields;
}
