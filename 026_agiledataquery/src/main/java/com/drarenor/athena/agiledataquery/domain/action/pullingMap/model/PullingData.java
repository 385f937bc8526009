/*
 * Carries, in one flat object, the same kinds of values that DataPullingActionDO and
 * FormulaActionDO build scripts from: action id and name, namespace, type, request and response
 * fields, and the kind-specific expression, target, querySchema, spName, microTrans and
 * sceneNodeType.
 */
package com.drarenor.athena.agiledataquery.domain.action.pullingMap.model;

import com.drarenor.athena.agiledataquery.domain.definition.actions.ApiDataFieldMetadataDTO;
import java.util.List;
import lombok.Data;

@Data
public class PullingData {

    private String expression;

    private String target;

    private ApiDataFieldMetadataDTO responseData;

    private String nameSpace;

    private Object spName;

    private String name;

    private List<ApiDataFieldMetadataDTO> requestData;

    private String querySchema;

    private String type;

    private String microTrans;

    private String actionId;

    private String sceneNodeType;
}
