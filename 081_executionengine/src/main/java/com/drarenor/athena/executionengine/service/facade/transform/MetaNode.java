package com.drarenor.athena.executionengine.service.facade.transform;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * One field of an API's metadata, with its depth in the nesting.
 */
@Data
@AllArgsConstructor
public class MetaNode {
    private String name;
    /**
     * The node keeps no link to its parent; depth alone records where it sits in the nesting.
     */
    private int depth;
    private String path;
    private String type;
    private boolean leaf;
    private boolean array;
}
