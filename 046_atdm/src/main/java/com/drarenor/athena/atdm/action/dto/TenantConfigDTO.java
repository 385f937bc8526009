/*
 * A tenant id with its list of configuration entries as generic maps.
 */
package com.drarenor.athena.atdm.action.dto;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class TenantConfigDTO {

    private String tenantId;

    private List<Map<String, Object>> configs;
}
