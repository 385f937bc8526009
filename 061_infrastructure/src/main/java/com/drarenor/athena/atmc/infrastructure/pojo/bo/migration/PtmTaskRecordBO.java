/*
 * Holds one task record as a mutable Lombok bean with builder, all-args and no-args constructors,
 * covering project links, task-definition metadata, BPM engine identifiers, state, audit columns
 * and version. Its only logic derives an exception flag from the stored definition pattern and
 * category, without a backing field.
 */
package com.drarenor.athena.atmc.infrastructure.pojo.bo.migration;

import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskCategoryEnum;
import com.drarenor.athena.atmc.core.meta.enums.km.TmTaskPatternEnum;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.time.LocalDateTime;
import java.util.Map;
import java.util.Objects;

/**
 * ptm_task record bo
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PtmTaskRecordBO {

	private Long    id;
    private Long    projectId;
    private Long    projectCardId;
    private String  taskName;
    private String  taskType;
    private LocalDateTime planEndTime;
    private String  signReason;
    private String  taskDefCode;
    private String  taskDefName;
    private String  taskDefPattern;
    private String  taskDefCategory;
    private String  taskDefExecuteType;
    private Boolean    milestone;
    private Integer state;
    private Integer subState;
    private String  processSerialNumber;
    private String  bpmnType;
    private String  bpmTaskUid;
    private String  bpmSourceTaskUid;
    private String  engine;
    /**
     * Kept apart from createdTime below; nothing in this class copies one into the other.
     */
    private LocalDateTime createTime;
    private LocalDateTime closedTime;
    /**
     * Raw Map, so keys and values are unchecked here; the same holds for data.
     */
    private Map       businessUnit;
    private String  proxyToken;
    private String  tenantId;
    private String  createdBy;
    private LocalDateTime createdTime;
    private String  updatedBy;
    private LocalDateTime updatedTime;
    private Integer version;
    private String  entityState;
    private Integer deleted;
    private Map data;


    // true when the task is a business task of the solve category
    public Boolean getHasException(){
        Boolean hasException = false;
        // Objects.equals makes a null pattern or category yield false rather than throw; both must
        // match, so a BUSINESS task with any other category stays false.
        if(Objects.equals(this.getTaskDefPattern(), TmTaskPatternEnum.BUSINESS.getValue())&&
                Objects.equals(this.getTaskDefCategory(), TmTaskCategoryEnum.SOLVE.getValue())){
            hasException =true;
        }
        return hasException;
    }

}
