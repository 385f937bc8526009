/*
 * Links a from node to a to node through chainable Lombok setters, plus two helpers that stamp a
 * version onto either end.
 */
package com.drarenor.athena.athenadeployer.domain.deploy;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * @Description 节点关联关系
 **/
@Data
@Accessors(chain = true)
public class Relation {

    private FromNode fromNode;
    private ToNode toNode;


    /**
     * Silently does nothing while fromNode is null, so assign the node before setting its version.
     */
    public void setFromNodeVersion(String version){
        if(fromNode!=null){
            fromNode.setVersion(version);
        }
    }

    public void setToNodeVersion(String version){
        if(toNode!=null){
            toNode.setVersion(version);
        }
    }
}
