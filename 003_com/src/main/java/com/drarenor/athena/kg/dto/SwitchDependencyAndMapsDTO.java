/*
 * Neo4j query-result row with the source and target field paths and source action columns of
 * DependencyAndMapsDTO, plus a switch name and a box-pulling action id and path.
 */
package com.drarenor.athena.kg.dto;

import java.util.List;
import lombok.Data;
import org.springframework.data.neo4j.annotation.QueryResult;

@Data
@QueryResult
public class SwitchDependencyAndMapsDTO {

    private String switchName;

    private String sourceFieldPath;

    private String boxPullingPath;

    private String sourceActionId;

    private List<String> sourceActionLabels;

    private String boxPullingActionId;

    private String targetFieldPath;
}
