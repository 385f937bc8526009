/*
 * Holds a task's id, tenant, state, source ids, type, closed flag and two JSON objects for
 * business unit and data; Lombok supplies equality, toString, constructors and a builder.
 */
package com.drarenor.athena.atmc.common.domain.eventbus;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;
import net.sf.json.JSONObject;

@Getter
@Setter
@Accessors(chain = true)
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TaskUniformityMessage {
    private Long id;
    private String tenantId;
    private String tmTaskId;
    private Integer state;
    private String sourceIds;
    private JSONObject businessUnit;
    private JSONObject data;
    private Boolean closed;
    private String type;


}
