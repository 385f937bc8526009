/*
 * Links a task, a project card, a backlog and a work item by their Long ids.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.bo.migration;

import lombok.Data;

@Data
public class PtmBacklogProjectBO {
    private Long taskId;
    private Long projectCardId;
    private Long backlogId;
    private Long workItemId;
}
