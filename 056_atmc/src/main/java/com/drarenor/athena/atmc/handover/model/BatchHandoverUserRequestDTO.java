/*
 * Batch handover request holding task items and project items, each with an integer submitId, all
 * handed to one new performer given by id and name.
 */
package com.drarenor.athena.atmc.handover.model;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * BatchHandoverUserRequestDTO
 */
@Data
public class BatchHandoverUserRequestDTO {
    private List<BatchHandoverTaskRequest> data;
    private String newPerformerId;
    private String newPerformerName;
    private List<BatchHandoverProjectRequest> projectData;

    @Data
    public static class BatchHandoverTaskRequest {
        /**
         * Each task item carries a free-form type string next to its backlog id.
         */
        private String type;
        private Integer submitId;
        private Long backlogId;
    }

    @Data
    public static class BatchHandoverProjectRequest {
        private Integer submitId;
        /**
         * Project items are keyed by project card id, whereas task items are keyed by backlog id.
         */
        private Long projectCardId;
    }
}
