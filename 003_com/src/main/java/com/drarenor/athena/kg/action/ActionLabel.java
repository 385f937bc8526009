/*
 * Spring Data Neo4j query-result shape extending HierarchicalEntity, carrying one Action and a
 * list of label strings.
 */
package com.drarenor.athena.kg.action;

import com.drarenor.athena.domain.common.HierarchicalEntity;
import java.util.List;
import lombok.Data;
import org.springframework.data.neo4j.annotation.QueryResult;

@Data
@QueryResult
public class ActionLabel extends HierarchicalEntity {

    private List<String> actionLabels;

    private Action action;
}
