/*
 * Neo4j query-result projection holding a service name and a service description.
 */
package com.drarenor.athena.kg.action;

import lombok.Data;
import org.springframework.data.neo4j.annotation.QueryResult;

@Data
@QueryResult
public class ESPServiceVO {

    private String serviceName;

    private String serviceDesc;
}
