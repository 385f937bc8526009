/*
 * Recursive tree node: each relation holds its actionId, a type, locale action entries and nested
 * subAction relations of the same type, which may go any depth.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import com.drarenor.athena.agiledataquery.domain.action.GetActionLocaleResponseDTO;
import java.util.List;
import lombok.Data;

@Data
public class ActionRelationDTO {

    private String actionId;

    private List<ActionRelationDTO> subAction;

    private String type;

    private List<GetActionLocaleResponseDTO> action;
}
