/*
 * Builds a graph create script for a formula action. It reuses DataPullingActionDO.actionScript
 * with the FormulaAction type tag, then appends one set clause that stores the escaped expression
 * and target on the same Action node a. A null expression or target becomes an empty string
 * through quote.
 */
package com.drarenor.athena.knowledgegraph.pullingMap.model;

import com.drarenor.athena.dto.ApiDataFieldMetadataDTO;

import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * A formula action of the pulling map: an Action node computing target from expression.
 */
@Data
@Builder
public class FormulaActionDO {

    private String actionId;

    private String name;

    private List<ApiDataFieldMetadataDTO> request;

    private ApiDataFieldMetadataDTO response;

    private String expression;

    private String target;

    public String GenerateFormulaCreateScript(String nameSpace) {
        return DataPullingActionDO.actionScript(actionId, name, nameSpace, "FormulaAction", request, response)
                + String.format("\nset a.expression = '%s', a.target = '%s'",
                DataPullingActionDO.quote(expression), DataPullingActionDO.quote(target));
    }
}
