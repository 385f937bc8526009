/*
 * Plain bean of three strings: type, actionId and path.
 */
package com.drarenor.athena.agiledataquery.model.sence;

import lombok.Data;

@Data
public class ActionRelation {

    private String type;

    private String actionId;

    private String path;
}
