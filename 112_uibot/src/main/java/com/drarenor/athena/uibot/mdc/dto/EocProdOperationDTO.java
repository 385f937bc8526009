/*
 * Holds the MDC operation-list reply: an execution status, then the company list, product name and
 * tenant id, mapped from snake_case JSON keys. Lombok generates the accessors.
 */
package com.drarenor.athena.uibot.mdc.dto;

import com.drarenor.athena.uibot.esp.domain.EspExecutionDTO;
import com.drarenor.athena.uibot.support.mdc.dto.EocOrgTypeCompanyDTO;
import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class EocProdOperationDTO {
    private EspExecutionDTO execution;
    @JsonProperty("org_type_company")
    private List<EocOrgTypeCompanyDTO> orgTypeCompanyList;
    @JsonProperty("prod_name")
    private String prodName;
    @JsonProperty("tenant_id")
    private String tenantId;

}
