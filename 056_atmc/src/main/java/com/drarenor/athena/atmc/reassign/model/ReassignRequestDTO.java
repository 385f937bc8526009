/*
 * Describes a single reassignment: the category, the item's id and submit id, the new performer
 * and department, and a comment; Lombok adds a builder and both constructors.
 */
package com.drarenor.athena.atmc.reassign.model;

import com.drarenor.athena.atmc.reassign.model.ReassignCategory;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * ReassignRequestDTO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ReassignRequestDTO {
    private ReassignCategory category;
    private Integer submitId;
    private Long id;
    private String newPerformerId;
    private String newDeptId;
    private String comment;
}
