/*
 * Carries the data for a project card panel: the card itself, its phases with their tasks, the
 * project definition from the theme map model, the related projects, an expiry flag and an
 * exception count. The panel's parts are nested static classes, each a Lombok bean, so they can be
 * built and filled on their own and then set on the outer object.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import com.drarenor.athena.atmc.http.restful.thememap.model.TmTaskDefineResponseDTO;

import lombok.Data;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

/**
 * PtmProjectCardPanelDTO
 */
@Data
public class PtmProjectCardPanelDTO {
    private Boolean expire;
    private PtmProjectCardPanelDTO.ProjectCardDTO projectCard;
    private Integer activityExceptionCount;
    /**
     * Each phase carries both its task codes and its task objects; nothing here keeps the two
     * lists in step.
     */
    private List<PhaseDTO> phases;
    private TmTaskDefineResponseDTO projectDefine;
    private List<ProjectDTO> projects;

    /**
     * One task inside a phase; exception and hasException are two separate boxed flags and either
     * may be null.
     */
    @Data
    public static class TaskDTO {
        private Long id;
        private String taskName;
        private String taskDefCode;
        private String taskDefPattern;
        private String taskDefCategory;
        private Integer state;
        private Boolean exception;
        private Boolean hasException;
        private LocalDateTime planEndTime;
        private LocalDateTime closedTime;
    }

    /**
     * The card's own data; businessUnit is an untyped map whose values are plain Objects.
     */
    @Data
    public static class ProjectCardDTO {
        private Long id;
        private String tenantId;
        private String projectName;
        private String projectDefCode;
        private String projectDefName;
        private String personInCharge;
        private String personInChargeName;
        private String sourceName;
        private String sourceIds;
        private Integer state;
        private Map<String, Object> businessUnit;
        private LocalDateTime startTime;
        private LocalDateTime endTime;
        private LocalDateTime createTime;
        private LocalDateTime updatedTime;
    }

    @Data
    public static class PhaseDTO {
        private String code;
        private String name;
        private String type;
        private List<String> taskCodes;
        private List<TaskDTO> tasks;
    }

    /**
     * One related project, identified by its sourceIds string together with an eoc name and a
     * numeric eoc type.
     */
    @Data
    public static class ProjectDTO {
        private String sourceIds;
        private String eocName;
        private Integer eocType;
    }
}
