/*
 * Response data that pairs a mode string with a list of tenant ids.
 */
package com.drarenor.athena.aim.sdk.meta.dto.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 可觉析（灰度）租户清单
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GrayTenantDTO {

    private String mode;

    private List<String> tenantIdList;
}
