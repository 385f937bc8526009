/*
 * A tenant-scoped variable definition with an untyped default value and extra data stored as text.
 */
package com.drarenor.athena.knowledgegraph.domain;

import com.drarenor.athena.domain.common.TenantObject;
import lombok.Data;

@Data
public class VariableDefinition extends TenantObject {

    private Object defaultValue;

    private String extendData;
}
