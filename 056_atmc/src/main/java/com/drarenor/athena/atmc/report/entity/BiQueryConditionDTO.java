/*
 * Carries a named query condition for an activity code, with its values in an untyped map; Lombok
 * generates accessors, builder and constructors.
 */
package com.drarenor.athena.atmc.report.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class BiQueryConditionDTO {

    private Long id;
    /**
     * Jackson leaves this field and tenantId out of JSON output and input.
     */
    @JsonIgnore
    private String userId;

    @JsonIgnore
    private String tenantId;

    private String activityCode;

    private String conditionName;

    private Map conditionValue;

}
