/*
 * Carries one row of a custom Neo4j query result: an activity id, its input data entity and that
 * entity's field set.
 */
package com.drarenor.athena.knowledgegraph.domain.task;

import com.drarenor.athena.domain.definition.actions.DataEntity;
import com.drarenor.athena.domain.definition.actions.DataField;

import java.util.Set;

import lombok.Data;
import org.springframework.data.neo4j.annotation.QueryResult;

@QueryResult
@Data
public class ActivityInputData {
    private String activityId;
    private DataEntity inputData;
    private Set<DataField> fields;
}
