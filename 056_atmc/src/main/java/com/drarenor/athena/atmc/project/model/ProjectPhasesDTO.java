/*
 * Project phases as a list of TaskCode entries, each with a code, a name and its tasks. A
 * PhasesTask's name is typed Object, so any JSON value fits.
 */
package com.drarenor.athena.atmc.project.model;

import com.drarenor.athena.atmc.project.model.ProjectPhasesDTO;
import lombok.Data;

import java.util.List;

/**
 * ProjectPhasesDTO
 */
@Data
public class ProjectPhasesDTO {
    private List<TaskCode> phases;

    @Data
    public static class TaskCode {
        private List<PhasesTask> tasks;
        private String code;
        private String name;
    }

    @Data
    public static class PhasesTask {
        private String code;
        private Object name;
    }
}
