/*
 * Base event flow message holding its type, the PTM operation and a flow user; the two subclasses
 * add their own payload fields.
 */
package com.drarenor.athena.atmc.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.constant.EventFlowMqTypeEnum;
import lombok.Data;

/**
 * EventFlowMqDTO
 */
@Data
public class EventFlowMqDTO {
    private EventFlowMqTypeEnum type;
    private PtmMqOperation operation;
    private AuthoredUser flowUser;
}
