/*
 * Holds one value of any type, with Lombok accessors and equality.
 */
package com.drarenor.athena.knowledgegraph.domain;

import lombok.Data;

@Data
public class MechanismTenantVariable {

    private Object value;
}
