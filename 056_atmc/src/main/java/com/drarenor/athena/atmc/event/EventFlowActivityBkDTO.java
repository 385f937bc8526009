/*
 * Extends EventFlowMqDTO with activity, task and work-item fields, holding the business unit, data
 * and BPM data as json-lib JSONObject values.
 */
package com.drarenor.athena.atmc.event;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import net.sf.json.JSONObject;

/**
 * callSuper = false makes equals and hashCode compare only the fields declared here, ignoring any
 * inherited from EventFlowMqDTO.
 */
@EqualsAndHashCode(callSuper = false)
@Data
@ToString
public class EventFlowActivityBkDTO extends EventFlowMqDTO {

    private Long         subTaskId;

    private String           tenantId;

    private String           tmTaskId;

    private Integer             state;

    private Long             activityId;

    private JSONObject businessUnit;

    private JSONObject           data;

    private String   tmActivityId;

    private JSONObject        bpmData;

    private Long         workitemId;

    private Boolean           closed;
}
