package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.Data;

import java.util.List;

/**
 * PtmProjectCardPanelDTO
 */
@Data
public class PtmProjectCardPanelDTO {
    private Boolean expire;
    private PtmProjectCardPanelDTO.ProjectCardDTO projectCard;
    private Integer activityExceptionCount;
    private List<PhaseDTO> phases;
    private String projectDefine;
    private String projects;

    @Data
    public static class TaskDTO {
    }

    @Data
    public static class ProjectCardDTO {
    }

    @Data
    public static class PhaseDTO {
        private String code;
        private String name;
        private String type;
        private List<String> taskCodes;
        private String tasks;
    }

    @Data
    public static class ProjectDTO {
        private String sourceIds;
        private String eocName;
        private String eocType;
    }
}
