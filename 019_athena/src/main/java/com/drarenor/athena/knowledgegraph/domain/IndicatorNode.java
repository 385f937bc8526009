package com.drarenor.athena.knowledgegraph.domain;

import java.util.ArrayList;
import java.util.List;
import lombok.Data;

@Data
public class IndicatorNode {

    private String indicatorId;

    private String group;

    private String unit;

    private String name;

    private Boolean featureSelection;

    private String tendency;

    private List<IndicatorNode> consistsOf;

    public void addRelation(IndicatorNode child) {
        if (consistsOf == null) {
            consistsOf = new ArrayList<>();
        }
        consistsOf.add(child);
    }
}
