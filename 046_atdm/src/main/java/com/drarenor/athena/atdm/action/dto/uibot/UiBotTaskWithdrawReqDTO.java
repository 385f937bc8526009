package com.drarenor.athena.atdm.action.dto.uibot;

import lombok.Data;
import lombok.ToString;

import java.util.List;
import java.util.Map;

/**
 * Request for one parent backlog; child backlogs travel as loose maps in bkList and are not typed.
 */
@Data
@ToString
public class UiBotTaskWithdrawReqDTO {
    /*** task backlog id */
    private Long backlogId;

    /*** task work item id */
    private Long workItemId;

    /*** task：taskDefCode */
    private String taskDefCode;

    /*** task：projectDefCode */
    private String projectDefCode;

    /*** child backlog list */
    private List<Map<String, Object>> bkList;

    /*** Child backlog status */
    private Integer state;

    /*** whether to determine some children complete 100 percent*/
    private boolean checkCompleted;
}
