/*
 * Holds a relationship as a from-node and to-node pair with chained Lombok setters; the version
 * helpers set a version only on an end that is present.
 */
package com.drarenor.athena.athena_deployer_service.domain.neo4j;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Relation {
    private FromNode fromNode;
    private ToNode   toNode;

    public void setFromNodeVersion(String version){
        if (fromNode != null){
            fromNode.setVersion(version);
        }
    }

    public void setToNodeVersion(String version){
        if (toNode != null){
            toNode.setVersion(version);
        }
    }

}
