/*
 * Filter choices offered for the API list, one FilterFieldVO per filterable field: provider, API
 * type, approval status, sync type, message format and category.
 */
package com.drarenor.athena.apimgmt.dto;

import lombok.Data;

@Data
public class FilterOptionsResultVO {
    private com.drarenor.athena.apimgmt.dto.FilterFieldVO provider;
    private com.drarenor.athena.apimgmt.dto.FilterFieldVO apiType;
    private com.drarenor.athena.apimgmt.dto.FilterFieldVO approvedStatusCode;
    private com.drarenor.athena.apimgmt.dto.FilterFieldVO syncType;
    private com.drarenor.athena.apimgmt.dto.FilterFieldVO msgFormat;
    private com.drarenor.athena.apimgmt.dto.FilterFieldVO categoryName;
}
