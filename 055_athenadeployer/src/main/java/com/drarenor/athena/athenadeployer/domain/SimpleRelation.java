/*
 * A deprecated Lombok data holder for a typed relation between an application node and a common
 * node, each with its own label list.
 */
package com.drarenor.athena.athenadeployer.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
@Deprecated
public class SimpleRelation {
    private List<String> applicationNodeLabels;
    private Neo4jNode applicationNode;
    private String relationType;
    private List<String> commonNodeLabels;
    private Neo4jNode commonNode;
}
