/*
 * Holds one directed link from a source action id to a target action id, with a status string.
 */
package com.drarenor.athena.agiledataquery.domain.action.pullingMap.model;

import lombok.Data;

@Data
public class PullingDataRelation {
    private String fromActionId;
    private String toActionId;
    private String transStatus;

}
