/*
 * A structured component bean that adds extra parameter keys, and whose equals and hashCode ignore
 * every inherited field.
 */
package com.drarenor.athena.domain.component.bo;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

@EqualsAndHashCode(callSuper = false)
@Data
public class MechanismPrincipleDetailComponentBO extends StructuredComponentBO {

    private List<String> otherParamKeys;
}
