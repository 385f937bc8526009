/*
 * Tenant-scoped mechanism extending TenantObject; the composite and paradigm code are kept as
 * untyped objects.
 */
package com.drarenor.athena.knowledgegraph.domain.mechanism;

import com.drarenor.athena.domain.common.TenantObject;
import lombok.Data;

@Data
public class Mechanism extends TenantObject {

    private Object composite;

    private Object paradigmCode;
}
