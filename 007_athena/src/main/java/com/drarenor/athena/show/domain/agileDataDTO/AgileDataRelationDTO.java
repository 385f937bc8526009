/*
 * Lombok data holder for one action node; subAction holds further nodes of the same type, so nodes
 * form a tree of any depth.
 */
package com.drarenor.athena.show.domain.agileDataDTO;

import com.drarenor.athena.show.component.AbstractComponent;
import lombok.Data;

import java.util.List;

@Data
public class AgileDataRelationDTO {
    private String actionId;
    private Integer sort;
    private Integer level;
    private String type;
    private List<AbstractComponent> abstractComponents;
    private List<AgileDataRelationDTO> subAction;
}
