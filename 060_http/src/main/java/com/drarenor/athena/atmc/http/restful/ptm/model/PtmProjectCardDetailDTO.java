/*
 * Holds one project card's details (names, owner, times and change counts) plus its projects as
 * nested DTOs; Lombok generates accessors, equality, builder and constructors, so no logic lives
 * here.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PtmProjectCardDetailDTO {

    private Long id;
    private String projectCardName;
    private String projectDefName;
    private String projectDefCode;
    private String tenantId;
    private Boolean hidden;
    private LocalDateTime startTime;
    private LocalDateTime endTime;
    private LocalDateTime createTime;
    private LocalDateTime updatedTime;
    /**
     * Raw Map, so key and value types go unchecked.
     */
    private Map businessUnit;
    private String sourceName;
    private String personInCharge;
    private String personInChargeName;
    private String engineType;
    private Integer changedProjectCount;
    private Integer changedProjectId;
    /**
     * Stays null unless set; the builder does not default it to an empty list.
     */
    private List<ProjectDTO> projects;

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ProjectDTO{
        private Long projectId;
        private String projectName;
        private String eocCode;
        private String eocName;
        private Integer eocType;
        private String sourceIds;
        private LocalDateTime createTime;
        private Integer emergency;
        private Map businessUnit;
    }

}
