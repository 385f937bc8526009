/*
 * Describes a parameter source: its origin, query and update API names, parameter and request
 * field descriptions, and whether operation-unit scoping applies.
 */
package com.drarenor.athena.knowledgegraph.domain.common;

import com.drarenor.athena.domain.definition.FieldDescription;
import lombok.Data;

import java.util.List;

@Data
public class ParamApi {
    private String from;
    private String queryApi;
    private String updateApi;
    private List<FieldDescription> paramDescription;
    private List<FieldDescription> queryRequestParmas;
    private boolean supportOperationUnit;

}
