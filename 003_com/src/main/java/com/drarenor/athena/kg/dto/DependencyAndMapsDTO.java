/*
 * Neo4j query-result row mapping a source field path from a labelled source action to a target
 * field path.
 */
package com.drarenor.athena.kg.dto;

import java.util.List;
import lombok.Data;
import org.springframework.data.neo4j.annotation.QueryResult;

@Data
@QueryResult
public class DependencyAndMapsDTO {

    private String sourceFieldPath;

    private String sourceActionId;

    private String targetFieldPath;

    private List<String> sourceActionLabels;
}
