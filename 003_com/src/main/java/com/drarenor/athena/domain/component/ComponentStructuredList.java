/*
 * TenantObject with a mechanism code; plain @Data compares only that code, not inherited fields.
 */
package com.drarenor.athena.domain.component;

import com.drarenor.athena.domain.common.TenantObject;
import lombok.Data;

@Data
public class ComponentStructuredList extends TenantObject {

    private String mechanismCode;
}
