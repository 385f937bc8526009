/*
 * Lombok data holder for a tenant's summary field settings of one type and code, with flags,
 * action, master data, fields and title parts.
 */
package com.drarenor.athena.dto;

import lombok.Data;

import java.util.List;

@Data
public class TenantSummaryFieldsDto {
    private String type;
    private String code;
    private String application;
    private Boolean customized;
    private Boolean disable;
    private String actionId;
    private String masterData;
    private List<TenantSummaryFieldDto> summaryFields;
    private List<String> title;
    private String titlePrefix;
    private String sysTitle;
}
