/*
 * Node with id, name and type, plus gate type, activity code and data key strings.
 */
package com.drarenor.athena.domain.core.flow;

import lombok.Data;

@Data
public class FlowNode {

    private String gateType;

    private String activityCode;

    private String id;

    private String dataKey;

    private String type;

    private String name;
}
