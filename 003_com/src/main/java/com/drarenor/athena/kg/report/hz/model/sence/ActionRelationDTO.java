/*
 * Recursive action relation: subAction nests child relations, each carrying a type, an action id
 * and an untyped action payload.
 */
package com.drarenor.athena.kg.report.hz.model.sence;

import com.drarenor.athena.kg.action.GetActionLocaleResponseDTO;
import java.util.List;
import lombok.Data;

@Data
public class ActionRelationDTO {

    private String actionId;

    private List<ActionRelationDTO> subAction;

    private String type;

    private Object action;
}
