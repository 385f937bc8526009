/*
 * Groups task exception records under a phase name; the outer type gets a builder and both
 * constructors, while the nested record gets only Lombok accessors.
 */
package com.drarenor.athena.atmc.http.domain.task;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TaskExceptionDTO {
    private String phaseName;
    private List<TaskExceptionData> tasks;

    @Data
    public static class TaskExceptionData{
        private String taskName;
        private String exception;
        private String exceptionDate;
        /**
         * Primitive long, so an unset id reads as 0, not null.
         */
        private long taskId;
    }
}
