/*
 * Event payload for one task: its ids, numeric state, closed flag, type and two json-lib objects.
 * Lombok adds accessors, setters returning this, constructors and a builder that set only these
 * fields.
 */
package com.drarenor.athena.atmc.common.event.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;
import net.sf.json.JSONObject;

@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TaskUniformityModel extends EventBaseModel {
    private Long id;
    private String tenantId;
    private String tmTaskId;
    private Integer state;
    private String sourceIds;
    /**
     * Both JSONObject fields are held as given.
     */
    private JSONObject businessUnit;
    private JSONObject data;
    private Boolean closed;
    private String type;
}
