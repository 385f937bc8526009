/*
 * Data holder pairing company, site and region identifiers with an OperationUnitV2 object kept in
 * a snake_case field.
 */
package com.drarenor.athena.domain.monitorRule;

import com.drarenor.athena.kg.domain.OperationUnitV2;
import lombok.Data;

@Data
public class EocMapDTO {

    private String eocCompanyId;

    private String eocSiteId;

    private OperationUnitV2 operation_unit_v2;

    private String eocRegionId;
}
