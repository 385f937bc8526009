/*
 * Tree form of a target node, whose nested children build the hierarchy; tenant id, object id,
 * owners and target fields sit beside a two-level language map.
 */
package com.drarenor.athena.knowledgegraph.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import lombok.Data;

@Data
public class TargetNodeDto {

    private String description;

    private String name;

    private String unit;

    private String tendencyName;

    private String target;

    private Map<String,Map<String,String>> lang;

    private String period;

    private Boolean enabled;

    private String tenantId;

    private String id;

    private String precision;

    private List<String> personInCharge;

    private String objectId;

    private String tendency;

    private String warningStage;

    private List<TargetNodeDto> children;

    /**
     * Creates the children list on the first add, so a node with null children gains a mutable
     * ArrayList; a list set from outside must itself accept add.
     */
    public void addChildren(TargetNodeDto child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }
}
