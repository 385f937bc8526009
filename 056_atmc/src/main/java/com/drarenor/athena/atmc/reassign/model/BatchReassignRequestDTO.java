package com.drarenor.athena.atmc.reassign.model;

import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import lombok.Data;

import java.util.List;

/**
 * BatchReassignRequestDTO
 */
@Data
public class BatchReassignRequestDTO {
    private String idList;
    private String category;
    private String comment;
    private String newPerformerId;
    private String newDeptId;

    @Data
    public static class BatchReassignRequestDataDTO {
        private String id;
        private String submitId;
    }
}
