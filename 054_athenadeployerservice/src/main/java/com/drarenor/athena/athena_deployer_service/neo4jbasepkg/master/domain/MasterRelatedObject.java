/*
 * Maps RelatedObject nodes in the master graph to a generated Long id plus code and version; the
 * id stays null until Neo4j saves the node.
 */
package com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.domain;

import lombok.Data;
import lombok.experimental.Accessors;

import org.springframework.data.neo4j.core.schema.GeneratedValue;
import org.springframework.data.neo4j.core.schema.Id;
import org.springframework.data.neo4j.core.schema.Node;

@Data
@Accessors(chain = true)
@Node("RelatedObject")
public class MasterRelatedObject {

    @Id
    @GeneratedValue
    private Long id;

    private String code;

    private String version;
}
