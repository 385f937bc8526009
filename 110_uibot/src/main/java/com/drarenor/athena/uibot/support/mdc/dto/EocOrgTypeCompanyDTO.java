/*
 * JSON-bound company record: snake_case keys map onto camelCase fields, and each company carries
 * its nested list of site records.
 */
package com.drarenor.athena.uibot.support.mdc.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.util.List;

@Data
public class EocOrgTypeCompanyDTO {
    @JsonProperty("eoc_company_id")
    private String eocCompanyId;

    @JsonProperty("om_company_id")
    private String omCompanyId;

    @JsonProperty("datakey")
    private String dataKey;

    @JsonProperty("org_type_site")
    private List<EocOrgTypeSiteDTO> orgTypeSite;
}
