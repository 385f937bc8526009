/*
 * Plain holder pairing backlog and work item ids with task and project definition codes and a
 * numeric state.
 */
package com.drarenor.athena.atdm.action.dto.ptm;

import lombok.Data;

@Data
public class PtmWorkItemDTO {
    private Long backlogId;
    private Long workItemId;
    private String taskDefCode;
    private String projectDefCode;
    private Integer state;
}
