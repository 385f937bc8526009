/*
 * Adds composition edges by asking the graph database which actions the queried action points to.
 * Only targets that are also in the composition become edges, from the item's index to the
 * target's index. Duplicate targets give duplicate Edge objects, which MatrixGraph.insertEdge
 * stores only once.
 */
package com.drarenor.athena.knowledgegraph.svcomposition.graph;

import com.drarenor.athena.knowledgegraph.data.Neo4jManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Edges read from the graph: an action points to the actions it leads to among the composition's actions.
 */
public class OldGraphHelper extends GraphHelperTemplate {

    @Override
    public void processNodeAndEdges(Map<String, Map> actionMap, Set<String> actionIds, List<Edge> edgeList,
                                    HashMap item, String queryActionId) {
        // Matches any relationship type and direction a to b. The id is put inline with its single
        // quotes backslash-escaped.
        String statement = "MATCH (a)-[]->(b) where a.actionId='" + queryActionId.replace("'", "\\'") + "' return b.actionId as actionId";
        List<Map<String, Object>> next = Neo4jManager.getNeo4jManager().ExecuteQuery(statement);
        for (Map<String, Object> row : next) {
            Object target = row.get("actionId");
            // Rows without an actionId and targets outside the composition are skipped. actionMap
            // must hold an Integer index for each id in actionIds.
            if (target != null && actionIds.contains(target.toString())) {
                edgeList.add(new Edge((Integer) item.get("index"), (Integer) actionMap.get(target.toString()).get("index")));
            }
        }
    }
}
