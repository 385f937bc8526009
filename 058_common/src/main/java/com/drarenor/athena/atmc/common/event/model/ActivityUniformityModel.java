/*
 * Holds one activity's identifiers, state and JSON payloads. Setters return this for chaining, and
 * the Lombok builder sets only fields declared here, not the inherited EventBaseModel ones.
 */
package com.drarenor.athena.atmc.common.event.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import net.sf.json.JSONObject;

@Builder
@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class ActivityUniformityModel extends EventBaseModel {

    private Long subTaskId;

    private String tenantId;

    private String tmTaskId;

    private Integer state;

    private Long activityId;

    private JSONObject businessUnit;

    private JSONObject data;

    private String tmActivityId;

    private JSONObject bpmData;

    private Long workitemId;

    /**
     * A Boolean, so it can be null as well as true or false.
     */
    private Boolean closed;

    private String type;

}
