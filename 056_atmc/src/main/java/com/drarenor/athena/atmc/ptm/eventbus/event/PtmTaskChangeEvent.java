/*
 * Event for a changed task card, with its PTM operation, the acting user and the task definition
 * code.
 */
package com.drarenor.athena.atmc.ptm.eventbus.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

/**
 * PtmTaskChangeEvent
 */
@Data
public class PtmTaskChangeEvent {
    private TaskCardDTO taskCardDTO;
    private PtmMqOperation operation;
    private AuthoredUser authoredUser;
    private String taskDefCode;
}
