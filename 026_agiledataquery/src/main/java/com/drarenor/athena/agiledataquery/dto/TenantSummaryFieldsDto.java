/*
 * Carries a tenant's summary field configuration: identifying type and code, flags, title parts
 * and the list of summary field entries.
 */
package com.drarenor.athena.agiledataquery.dto;

import java.util.List;

import lombok.Data;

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
