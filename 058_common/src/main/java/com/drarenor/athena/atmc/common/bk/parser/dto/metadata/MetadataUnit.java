package com.drarenor.athena.atmc.common.bk.parser.dto.metadata;

import com.drarenor.athena.atmc.common.bk.parser.dto.BkNode;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Business-key metadata of one entity: the bk fields with their json paths in the event data.
 */
@Data
@NoArgsConstructor
public class MetadataUnit implements IMetadataUnit {
    private String source;
    private String entityName;
    private Map<String, BkNode> bkFields;
    private boolean root;
    /**
     * path of the bk field nearest to the data root
     */
    private String shortestPath;
    /**
     * path of the deepest bk field; its values give the instances
     */
    private String pathInstance;
    /**
     * true when the bk fields lie at different depths
     */
    private boolean existLongest;
    /**
     * every bk path and every path above one
     */
    private Set<String> allJsonPath;

    /**
     * Derives every path field from bkFields, which must not be null.
     */
    public MetadataUnit(String source, String entityName, Map<String, BkNode> bkFields, boolean root) {
        this.source = source;
        this.entityName = entityName;
        this.bkFields = bkFields;
        this.root = root;
        // Depth is the count of dot-separated segments: "data.items.qty" has depth 3.
        Comparator<String> depth = Comparator.comparingInt(path -> path.split("\\.").length);
        // On equal depth, min and max keep the first path in the map's iteration order. An empty
        // map gives an empty string for both, and a null node path throws.
        this.shortestPath = bkFields.values().stream().map(BkNode::getNodePath).min(depth).orElse("");
        this.pathInstance = bkFields.values().stream().map(BkNode::getNodePath).max(depth).orElse("");
        // Compares depths only, so two different paths of equal depth, or an empty map, give
        // false.
        this.existLongest = depth.compare(shortestPath, pathInstance) != 0;
        this.allJsonPath = new HashSet<>();
        // Adds each path and every prefix above it: "a.b.c" adds "a.b.c", "a.b" and "a".
        for (BkNode node : bkFields.values()) {
            String path = node.getNodePath();
            allJsonPath.add(path);
            while (path.contains(".")) {
                path = path.substring(0, path.lastIndexOf('.'));
                allJsonPath.add(path);
            }
        }
    }

    /**
     * Recomputes the derived fields from the other unit's inputs; the bkFields map is shared, not
     * copied.
     */
    public MetadataUnit(MetadataUnit other) {
        this(other.source, other.entityName, other.bkFields, other.root);
    }
}
