/*
 * Site record bound to snake_case JSON keys; its datakey key matches the one on the company
 * record.
 */
package com.drarenor.athena.uibot.support.mdc.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

@Data
public class EocOrgTypeSiteDTO {
    @JsonProperty("eoc_site_id")
    public String eocSiteId;

    @JsonProperty("om_site_id")
    public String omSiteId;

    @JsonProperty("datakey")
    private String dataKey;
}
