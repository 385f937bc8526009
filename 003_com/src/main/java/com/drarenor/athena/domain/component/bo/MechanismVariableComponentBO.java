/*
 * Adds nothing to StructuredComponentBO; its @Data equals treats any two instances as equal.
 */
package com.drarenor.athena.domain.component.bo;

import lombok.Data;

@Data
public class MechanismVariableComponentBO extends StructuredComponentBO {
}
