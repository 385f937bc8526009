/*
 * Event flow message for a project backlog. It adds an id, tenant, TM task id, integer state, a
 * source ids string, and json-lib objects for the business unit and the data.
 */
package com.drarenor.athena.atmc.event;

import net.sf.json.JSONObject;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import lombok.Data;

/**
 * EventFlowProjectBkDTO
 */
@Data
public class EventFlowProjectBkDTO extends EventFlowMqDTO {
    private Long id;
    private String tenantId;
    private String tmTaskId;
    private Integer state;
    private String sourceIds;
    private JSONObject businessUnit;
    private JSONObject data;
}
