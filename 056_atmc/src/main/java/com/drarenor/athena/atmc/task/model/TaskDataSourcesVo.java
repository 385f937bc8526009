/*
 * Bundles a list of per-card data-source records with a string-keyed map of source detail actions.
 */
package com.drarenor.athena.atmc.task.model;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class TaskDataSourcesVo {
    private List<TaskDataSourcesDto> dataSourcesList;
    private Map<String, Map<String, Object>> sourceDetailAction;
}
