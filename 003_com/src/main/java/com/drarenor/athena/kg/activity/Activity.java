/*
 * Tenant-scoped activity extending TenantObject, holding pages and dataSources maps, an authority
 * prefix, a namespace, a category and an untyped activityName.
 */
package com.drarenor.athena.kg.activity;

import com.drarenor.athena.domain.common.TenantObject;
import java.util.Map;
import lombok.Data;

@Data
public class Activity extends TenantObject {

    private Map<String,Object> pages;

    private String authorityPrefix;

    private String nameSpace;

    private Object activityName;

    private Map<String, Object> dataSources;

    private String category;
}
