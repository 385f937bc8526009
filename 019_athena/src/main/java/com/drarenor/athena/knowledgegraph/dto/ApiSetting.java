/*
 * A Lombok @Data bean that carries three string settings, unvalidated.
 */
package com.drarenor.athena.knowledgegraph.dto;

import lombok.Data;

@Data
public class ApiSetting {

    private String monitorActionId;
    private String range;
    private String actionId;
}
