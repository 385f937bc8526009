/*
 * Carries one batch reassignment: a single category, comment, new performer and new department,
 * applied to every entry in idList.
 */
package com.drarenor.athena.atmc.reassign.model;

import java.util.Map;

import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import lombok.Data;

import java.util.List;

/**
 * BatchReassignRequestDTO
 */
@Data
public class BatchReassignRequestDTO {
    private List<Map> list;
    private List<BatchReassignRequestDataDTO> idList;
    private ReassignCategory category;
    private String comment;
    private String newPerformerId;
    private String newDeptId;

    /**
     * One entry to reassign, identified by its id and its submit id.
     */
    @Data
    public static class BatchReassignRequestDataDTO {
        private Long id;
        private Integer submitId;
    }
}
