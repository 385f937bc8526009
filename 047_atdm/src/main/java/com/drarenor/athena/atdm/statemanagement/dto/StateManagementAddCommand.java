/*
 * Lombok @Data command with task, process, activity and composition identifiers plus the JSON data
 * whose business-key fields are extracted.
 */
package com.drarenor.athena.atdm.statemanagement.dto;

import lombok.Data;
import net.sf.json.JSONObject;

@Data
public class StateManagementAddCommand {
    private String tmTaskId;
    private String processSerialNumber;
    private String tmActivityId;
    private String compositionId;
    private JSONObject data;

}
