/*
 * Identifies one task by project code, task code and name, plus its PTM work item id and backlog
 * id, both kept as strings.
 */
package com.drarenor.athena.atmc.devops.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * CustomDTO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CustomDTO {
    private String projectCode;
    private String taskCode;
    private String taskName;
    private String ptmWorkitemId;
    private String backlogId;
}
