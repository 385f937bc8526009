/*
 * Lombok @Data holder naming an action id and its correlation field.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

@Data
public class FilterDTO {
    private String actionId;
    private String correlationField;
}
