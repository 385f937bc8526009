/*
 * Neo4j query-result row pairing a mapped field, given by its Long graph id, full path and name,
 * with a target field's full path and name.
 */
package com.drarenor.athena.kg.dto;

import lombok.Data;
import org.springframework.data.neo4j.annotation.QueryResult;

@Data
@QueryResult
public class DataFieldAndMapsDTO {

    private Long mapFieldId;

    private String mapFieldFullPath;

    private String targetFieldFullPath;

    private String mapFieldName;

    private String targetFieldName;
}
