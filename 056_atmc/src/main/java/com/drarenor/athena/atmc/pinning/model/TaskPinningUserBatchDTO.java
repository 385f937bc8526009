/*
 * Batch of pinning users for a main task and process serial number, with a type code; the user
 * list is an untyped List.
 */
package com.drarenor.athena.atmc.pinning.model;

import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqType;
import lombok.Data;

import java.util.List;

/**
 * TaskPinningUserBatchDTO
 */
@Data
public class TaskPinningUserBatchDTO {
    private Long mainTaskId;
    private String processSerialNumber;
    private List pinningUsers;
    private Integer type;
}
