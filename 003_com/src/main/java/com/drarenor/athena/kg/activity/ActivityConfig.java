/*
 * Tenant-scoped config with a raw pages map and dataSources nested three String-keyed levels deep
 * before reaching the values.
 */
package com.drarenor.athena.kg.activity;

import com.drarenor.athena.domain.common.TenantObject;
import java.util.Map;
import lombok.Data;

@Data
public class ActivityConfig extends TenantObject {

    private Map pages;

    private Map<String, Map<String, Map<String, Object>>> dataSources;
}
