/*
 * Carries tenant initialization input as a Lombok data object, with both a single tenant id field
 * and a tenant id list.
 */
package com.drarenor.athena.knowledgegraph.po;

import lombok.Data;

import java.util.List;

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
