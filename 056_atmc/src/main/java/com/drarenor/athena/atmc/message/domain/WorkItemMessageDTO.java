/*
 * Plain data holder that groups a project, one task, a backlog entry and a list of work items;
 * Lombok generates accessors, equality, both constructors and a builder for the outer class and
 * each nested class.
 */
package com.drarenor.athena.atmc.message.domain;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class WorkItemMessageDTO {
    private Project project;
    private Task task;
    /**
     * Reuses the nested Backlog type from PtmBacklogMessageDTO instead of declaring its own.
     */
    private PtmBacklogMessageDTO.Backlog backlog;
    /**
     * A builder call that never sets this list leaves it null rather than empty.
     */
    private List<WorkItem> workItemList;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Project {
        private Long projectId;
        private Long projectCardId;
        private String projectDefCode;
        private String name;
        private LocalDateTime startTime;
        private LocalDateTime endTime;
        private Integer emergency;
        private String personInCharge;
        private String personInChargeName;
        private String engineType;

    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class Task {
        private String taskName;
        private LocalDateTime createTime;
        private LocalDateTime planEndTime;
        private String tmActivityId;
        private String tmActivityName;
        /**
         * Boxed Boolean, so an unset flag stays null and is distinct from false.
         */
        private Boolean hasException;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class WorkItem {
        private Long id;
        private String performerId;
        private String performerName;
    }
}
