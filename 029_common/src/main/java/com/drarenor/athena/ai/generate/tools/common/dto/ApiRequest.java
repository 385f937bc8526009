/*
 * Serializable request naming an API by name, tenant and version; chained Lombok setters return
 * this, and searchType starts as apiSearch.
 */
package com.drarenor.athena.ai.generate.tools.common.dto;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

@Getter
@Setter
@Accessors(chain = true)
public class ApiRequest implements Serializable {
    private String apiName;
    private String searchType = "apiSearch";
    private String tenantId;
    private String version;
}
