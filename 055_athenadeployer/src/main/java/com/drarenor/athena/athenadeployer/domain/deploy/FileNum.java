/*
 * Tree node with a label and a count, whose children are FileNum nodes too, using chained setters.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import java.util.ArrayList;
import java.util.List;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class FileNum {
    private String label;
    private List<FileNum> children;
    private Integer num;

    /**
     * Creates the children list on first use, so a node built without children can still take
     * them.
     */
    public void addChild(FileNum child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }
}
