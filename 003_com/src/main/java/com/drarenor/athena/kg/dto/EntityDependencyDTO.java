/*
 * Neo4j query-result row naming a target entity, its full path, and the full paths of its target
 * fields.
 */
package com.drarenor.athena.kg.dto;

import java.util.List;
import lombok.Data;
import org.springframework.data.neo4j.annotation.QueryResult;

@Data
@QueryResult
public class EntityDependencyDTO {

    private List<String> targetFieldFullPaths;

    private String targetEntityFullPath;

    private String targetEntityName;
}
