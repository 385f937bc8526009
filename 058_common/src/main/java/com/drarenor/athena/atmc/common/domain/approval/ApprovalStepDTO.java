/*
 * Holds one approval step's data for JSON exchange: its activity identity, name, state, work
 * items, option flags and attachment settings, with Lombok generating accessors, constructors and
 * a builder.
 */
package com.drarenor.athena.atmc.common.domain.approval;

import com.drarenor.athena.appcore.domain.LanguageMark;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ApprovalStepDTO {
    private Long id;

    private String bpmActivityId;

    @LanguageMark
    private String bpmActivityName;

    private Integer state;

    private List<ApprovalWorkItemDTO> workitemList;

    private Boolean isReassign = false;

    private Boolean isReexecute = false;

    private Boolean isAddTask = false;

    private Integer signType = 1;

    /**
     * Jackson neither writes nor reads this field.
     */
    @JsonIgnore
    private String bpmActivityOID;
    
    private Map<String, Object> attachmentConfig;
}
