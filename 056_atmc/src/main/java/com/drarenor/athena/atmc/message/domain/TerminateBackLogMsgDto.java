package com.drarenor.athena.atmc.message.domain;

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

    @Data
    public static class Task {
    }

    @Data
    public static class PtmProjectRecord {
        private String personInCharge;
        private String projectName;
        private String projectDefName;
        private String endTime;
        private String startTime;
    }
}
