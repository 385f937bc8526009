/*
 * Neo4j query-result row linking a source name and a source action id, with that action's label
 * list, to a target name.
 */
package com.drarenor.athena.kg.dto;

import java.util.List;
import lombok.Data;
import org.springframework.data.neo4j.annotation.QueryResult;

@Data
@QueryResult
public class DataEntityDependencyAndMapsDTO {

    private String targetName;

    private String sourceActionId;

    private String sourceName;

    private List<String> sourceActionLabels;
}
