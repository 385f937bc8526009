/*
 * Type, action id and path strings for one action relation.
 */
package com.drarenor.athena.kg.report.hz.model.sence;

import lombok.Data;

@Data
public class ActionRelation {

    private String type;

    private String actionId;

    private String path;
}
