/*
 * Flat form of a target node for an app: it points to its parent through parentNodeId instead of
 * holding children, and holds target, value, precision, period, warning stage and tendency as
 * strings.
 */
package com.drarenor.athena.knowledgegraph.dto;

import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class TargetForAppNodeInfoDto {

    private Map lang;

    private String name;

    private String precision;

    private String target;

    private String type;

    private String nodeId;

    private String periodKey;

    private String unit;

    private String warningStage;

    private String id;

    private String value;

    private Boolean enabled;

    private String code;

    private String period;

    private String parentNodeId;

    private String description;

    /**
     * The people in charge, as a list of strings.
     */
    private List<String> personInCharge;

    private String tendency;
}
