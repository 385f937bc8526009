/*
 * Pairs a Cypher statement with its parameter map; chained setters build one in a single
 * expression.
 */
package com.drarenor.athena.kmservice.neo4j;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class Cql {

    private String cql;

    private Map<String, Object> params;
}
