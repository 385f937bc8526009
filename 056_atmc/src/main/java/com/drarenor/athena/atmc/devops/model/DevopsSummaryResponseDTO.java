/*
 * Carries a response pairing aggregate counts of normal, blocked and total items with a list of
 * per-task detail rows, each holding timing, task, app, project, people and identifier fields;
 * Lombok generates accessors, constructors and builders for the outer and both nested classes.
 */
package com.drarenor.athena.atmc.devops.model;

import com.drarenor.athena.appcore.domain.LanguageMark;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DevopsSummaryResponseDTO {
    private DevopsSummary summary;
    private List<DevopsSummaryItem> list;

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class DevopsSummary{
        private Long normal = 0L;
        private Long blocked = 0L;
        private Long total = 0L;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class DevopsSummaryItem{
        private String type;
        private LocalDateTime procStartTime;
        private LocalDateTime startTime;
        private LocalDateTime planEndTime;
        @LanguageMark
        private String taskName;
        @LanguageMark
        private String exception;
        private String performerId;
        private String performerName;
        private String appCode;
        @LanguageMark
        private String appName;
        private String projectCode;
        @LanguageMark
        private String projectName;
        private String personInChargeId;
        private String personInChargeName;
        private String sourceId;
        private Integer state;
        private Long processSqlId;
        private Long activitySqlId;
        private Long stepSqlId;
        private String engineType;

    }
}
