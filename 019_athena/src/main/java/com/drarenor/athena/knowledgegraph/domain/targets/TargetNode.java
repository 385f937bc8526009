/*
 * Tree node for targets, whose children list forms the subtree; Lombok generates a builder, a
 * no-args constructor and an all-args constructor.
 */
package com.drarenor.athena.knowledgegraph.domain.targets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetNode {

    private String nodeId;

    private String id;

    private Map lang;

    private String name;

    private List<TargetNode> children;

    private Boolean enabled;

    /**
     * Creates the children list on the first add, so a node made without children gets a mutable
     * ArrayList; a list passed in through the builder must itself accept add.
     */
    public void addChildren(TargetNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }
}
