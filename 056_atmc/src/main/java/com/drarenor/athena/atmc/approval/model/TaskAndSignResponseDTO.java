/*
 * One task's code and name, with its business keys and the approval steps on it; Lombok generates
 * accessors, a builder and both constructors.
 */
package com.drarenor.athena.atmc.approval.model;

import com.drarenor.athena.atmc.common.domain.approval.ApprovalStepDTO;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * TaskAndSignResponseDTO
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TaskAndSignResponseDTO {
    private List<Object> taskBusinessKeys;
    private String taskCode;
    private String taskName;
    private List<ApprovalStepDTO> taskApprovals;
}
