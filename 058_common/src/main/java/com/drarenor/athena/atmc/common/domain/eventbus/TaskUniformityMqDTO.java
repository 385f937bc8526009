/*
 * Bundles tenant, state, subtask template and id, type, source ids with a JSON array of source
 * objects, and a nested message DTO; Lombok generates the boilerplate.
 */
package com.drarenor.athena.atmc.common.domain.eventbus;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import net.sf.json.JSONArray;

/**
 * 任务统一推送队列实体
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class TaskUniformityMqDTO {
    private String tenantId;
    private Integer state;
    private String subTaskTemplateId;
    private String subTaskId;
    private String type;
    private String sourceIds;
    private JSONArray sourceObjects;
    /**
     * Generated equals, hashCode and toString delegate to this nested object's own methods.
     */
    private DataUniformityMqDTO messageData;

}
