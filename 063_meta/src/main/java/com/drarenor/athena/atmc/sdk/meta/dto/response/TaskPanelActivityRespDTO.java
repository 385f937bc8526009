/*
 * Carries one task-panel activity for display: order, state, importance, exception and overdue
 * flags, start, planned and actual end times, and finished counts against the total.
 */
package com.drarenor.athena.atmc.sdk.meta.dto.response;

import com.alibaba.fastjson.JSONObject;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.time.LocalDateTime;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class TaskPanelActivityRespDTO {
    private String id;
    private String name;
    private String subName;
    private Integer sequence;
    private Integer state;
    private Integer importance;
    private Boolean exception;
    private Boolean hasException;

    private LocalDateTime startTime;
    private LocalDateTime planEndTime;

    /**
     * A Boolean wrapper, so it can be true, false or null.
     */
    private Boolean executeType;

    private Integer totalCount;
    private Integer finishedCount;

    private Boolean actionDefined;

    private String tmCategory;

    private String tmPattern;

    private Boolean tmMilestone;

    private Long activityId;

    private Boolean overdue;
    /**
     * Kept as a fastjson JSONObject so its keys stay free-form rather than bound to a class.
     */
    private JSONObject changedProject;

    private LocalDateTime actualEndTime;

    private Integer overdueFinishedCount;
}
