/*
 * Event flow message for a group of project cards. It adds a main-task flag, a business key,
 * related user ids, a BPM process id and an id alongside operation and flow user fields.
 */
package com.drarenor.athena.atmc.event;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import lombok.Data;

import java.util.List;

/**
 * EventFlowProjectCardGroupDTO
 */
@Data
public class EventFlowProjectCardGroupDTO extends EventFlowMqDTO {
    private PtmMqOperation operation;
    private AuthoredUser flowUser;
    private boolean hasMainTask;
    private String businessKey;
    private List<String> relatedUsers;
    private Long bpmProcessId;
    private Long id;
}
