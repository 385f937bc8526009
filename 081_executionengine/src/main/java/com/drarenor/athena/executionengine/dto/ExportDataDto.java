/*
 * Carries one action's export result: its id, its name, a metadata list and the data rows.
 */
package com.drarenor.athena.executionengine.dto;

import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ExportDataDto {
    private String actionId;
    private String actionName;
    private List<Object> metadata;
    private List<Object> data;

    /**
     * Leaves data null, so the rows have to be set separately.
     */
    public ExportDataDto(String actionId, String actionName, List<Object> metadata) {
        this.actionId = actionId;
        this.actionName = actionName;
        this.metadata = metadata;
    }
}
