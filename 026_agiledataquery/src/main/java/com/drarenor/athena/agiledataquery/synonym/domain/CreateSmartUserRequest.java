/*
 * Request body carrying a tenant and its smart-user configs.
 */
package com.drarenor.athena.agiledataquery.synonym.domain;

import java.util.List;

import lombok.Data;

@Data
public class CreateSmartUserRequest {

    private String tenantId;

    private List<SmartUserConfig> configList;
}
