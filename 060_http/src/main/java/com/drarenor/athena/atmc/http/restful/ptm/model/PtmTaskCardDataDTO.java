/*
 * Lombok generates accessors, equality, a builder, and both all-field and empty constructors for
 * these ids and maps.
 */
package com.drarenor.athena.atmc.http.restful.ptm.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class PtmTaskCardDataDTO {
    private Long backlogId;
    private Long projectCardId;
    private Long projectId;
    private Long taskId;
    private Long activityId;
    private Long workItemId;
    /**
     * Raw maps, so keys and values are not type-checked.
     */
    private Map data;
    private Map dataState;
}
