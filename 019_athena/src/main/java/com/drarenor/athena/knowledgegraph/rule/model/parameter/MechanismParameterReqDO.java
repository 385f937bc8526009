/*
 * A serializable request holding a variable code, tenant id, type and action id.
 */
package com.drarenor.athena.knowledgegraph.rule.model.parameter;

import java.io.Serializable;
import lombok.Data;

@Data
public class MechanismParameterReqDO implements Serializable {

    private String variableCode;

    private String tenantId;

    private String type;

    private String actionId;
}
