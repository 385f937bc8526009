/*
 * Bundles company, site and region ids with an operation unit; Lombok generates the accessors.
 */
package com.drarenor.athena.agiledataquery.domain.monitorRule;

import com.drarenor.athena.agiledataquery.domain.OperationUnitV2;

import lombok.Data;

@Data
public class EocMapDTO {
    private String eocCompanyId;
    private String eocSiteId;
    private String eocRegionId;
	/**
	 * The snake-case name yields getOperation_unit_v2 and setOperation_unit_v2 accessors.
	 */
	private OperationUnitV2 operation_unit_v2;
}
