package com.drarenor.athena.executionengine.service.facade.mapping.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

/**
 * One node of the shape of a data source: a field (or the root) with its path, its place in the
 * enclosing collections, and per concrete parent path (zone) the number of values it holds.
 */
@Getter
@Setter
public class DataNode {
    /**
     * Generated per instance, so two nodes built for the same path still get distinct ids.
     */
    private final String nodeId = UUID.randomUUID().toString();
    private String nodeName;
    private String parentNodeId;
    private String lastCollectionNode;
    private int totalCnt;
    private boolean object;
    private boolean array;
    private boolean arrayAsObject;
    private boolean emptyMap;
    private String pathTemplate;
    private String paramPath;
    private List<String> children;
    private List<String> jsonRoute;
    /**
     * Keyed by concrete parent path. A second addZone for the same path replaces the earlier size.
     */
    private Map<String, Integer> zone = new HashMap<>();
    private int zonePos;
    private int globalPos;

    public DataNode(String nodeName, String parentNodeId, String lastCollectionNode, int totalCnt, boolean object,
                    boolean array, boolean arrayAsObject, String pathTemplate, String paramPath, List<String> children) {
        this.nodeName = nodeName;
        this.parentNodeId = parentNodeId;
        this.lastCollectionNode = lastCollectionNode;
        this.totalCnt = totalCnt;
        this.object = object;
        this.array = array;
        this.arrayAsObject = arrayAsObject;
        this.pathTemplate = pathTemplate;
        this.paramPath = paramPath;
        this.children = children;
    }

    private boolean counted;

    /**
     * The first count replaces the one given at creation (the root is created with 1), later ones add to it.
     */
    public void addTotalCnt(int count) {
        // Example: the root is created with 1; addTotalCnt(3) then addTotalCnt(2) gives 5, not 6.
        totalCnt = counted ? totalCnt + count : count;
        counted = true;
    }

    public void addZone(String zonePath, Integer size) {
        zone.put(zonePath, size);
    }

    public void addChildren(String childNodeId) {
        // children may be null from the constructor, so the list is created on the first add.
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(childNodeId);
    }

    public void setEmptyMap() {
        emptyMap = true;
    }
}
