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
    private Collection data;
    private String newPerformerId;
    private String newPerformerName;
    private Collection projectData;

    @Data
    public static class BatchHandoverTaskRequest {
        private String submitId;
        private String backlogId;
    }

    @Data
    public static class BatchHandoverProjectRequest {
        private String submitId;
        private String projectCardId;
    }
}
