/*
 * Data for a message about a terminated backlog: the backlog from PtmBacklogMessageDTO plus nested
 * task and project record snapshots, each buildable with Lombok builders.
 */
package com.drarenor.athena.atmc.message.domain;

import java.time.LocalDateTime;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * TerminateBackLogMsgDto
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TerminateBackLogMsgDto {
    private PtmBacklogMessageDTO.Backlog backlog;
    private TerminateBackLogMsgDto.Task task;
    private TerminateBackLogMsgDto.PtmProjectRecord projectRecord;

    /**
     * Task snapshot: name, TM activity id and name, and creation, planned end and closed times.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Task {
        private String taskName;
        private LocalDateTime createTime;
        private LocalDateTime planEndTime;
        private String tmActivityId;
        private String tmActivityName;
        private LocalDateTime closedTime;
    }

    /**
     * Project record snapshot: record and card ids, person in charge id and name, project and
     * definition names, and start and end times.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class PtmProjectRecord {
        private Long id;
        private Long projectCardId;
        private String personInChargeName;
        private String personInCharge;
        private String projectName;
        private String projectDefName;
        private LocalDateTime endTime;
        private LocalDateTime startTime;
    }
}
