/*
 * Holds a list of activities, each with its id, name, creation time, position, uid and work items,
 * where each work item names a performer, an agent performer and a performer type; Lombok
 * generates accessors, builders and both constructors.
 */
package com.drarenor.athena.atmc.http.restful.bpm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class BpmTaskApprovePreviousActivityDTO {
    private List<Activitie> activities;

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class Activitie{
        private String activityId;
        private String activityName;
        private String createdTime;
        /**
         * Being a primitive int, index defaults to 0 when unset, unlike the nullable Integer
         * fields.
         */
        private int index;
        private String uid;
        private List<BpmTaskApproveActivityDTO.WorkItem> workitemList;

        @Data
        @Builder
        @AllArgsConstructor
        @NoArgsConstructor
        public static class WorkItem{
            private String agentPerformerId;
            private String performerId;
            private Integer performerType;
        }
    }
}
