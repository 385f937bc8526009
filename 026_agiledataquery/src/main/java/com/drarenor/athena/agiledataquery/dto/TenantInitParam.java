/*
 * Carries a tenant's id, name and customer service code, the target app and product, an init type
 * and a list of tenant ids. It also holds the effective time as a string, a router key and a Short
 * partial-init flag.
 */
package com.drarenor.athena.agiledataquery.dto;

import java.util.List;
import lombok.Data;

@Data
public class TenantInitParam {
    private String tenantId;
    private String tenantName;
    private String appCode;
    private String product;
    private String initType;
    private List<String> tenantIdList;
    private String effectiveTime;

    private String routerKey;

    private Short initPartFlag;

    private String customerServiceCode;
}
