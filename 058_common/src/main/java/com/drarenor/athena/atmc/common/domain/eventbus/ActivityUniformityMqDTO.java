/*
 * Carries tenant, activity and sub-task identifiers with a nested JSON payload; Lombok supplies
 * accessors, equality, a builder and both constructors.
 */
package com.drarenor.athena.atmc.common.domain.eventbus;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ActivityUniformityMqDTO {

    private String tenantId;

    /**
     * Boxed Integer, so it stays null when unset.
     */
    private Integer state;

    private String activityId;

    private String activityTemplateId;

    private String subTaskTemplateId;

    private String subTaskId;

    private String type;

    private DataUniformityMqDTO messageData;
}
