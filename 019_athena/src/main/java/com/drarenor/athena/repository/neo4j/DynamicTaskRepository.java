/*
 * Spring Data Neo4j repository for dynamic tasks, reading the DynamicActivityComposition and
 * DynamicActivity nodes they contain through Contains relationships. Placeholders $0, $1 and so on
 * bind to method arguments by position. Only the version-aware lookups filter by version, and only
 * findTaskAndActivities filters by tenant.
 */
package com.drarenor.athena.repository.neo4j;

import com.drarenor.athena.kg.activity.DynamicActivity;
import com.drarenor.athena.kg.activity.DynamicActivityComposition;
import com.drarenor.athena.kg.activity.DynamicTask;
import com.drarenor.athena.knowledgegraph.domain.qr.DynamicTaskAndActivities;

import java.util.List;

import org.springframework.data.neo4j.annotation.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface DynamicTaskRepository extends Neo4jRepository<DynamicTask, Long> {

    @Query("MATCH (t:DynamicTask)-[:Contains]->(c:DynamicActivityComposition) WHERE t.code = $0 RETURN c")
    List<DynamicActivityComposition> getDynamicActivityCompositionByTask(String taskCode);

    /**
     * Goes two Contains hops, task to composition to activity, so only activities inside that
     * composition of that task are returned.
     */
    @Query("MATCH (t:DynamicTask)-[:Contains]->(c:DynamicActivityComposition)-[:Contains]->(a:DynamicActivity) " +
            "WHERE t.code=$0 and c.code = $1 RETURN a")
    List<DynamicActivity> getDynamicActivityByComposition(String code, String activityCompositionCode);

    @Query("MATCH (t:DynamicTask)-[:Contains]->(c:DynamicActivityComposition) WHERE t.code=$0 and c.code = $1 RETURN c")
    DynamicActivityComposition getDynamicActivityCompositionByCode(String code, String compositionCode);

    /**
     * Matches activities attached directly to the task, not through a composition.
     */
    @Query("MATCH (t:DynamicTask{version:$2})-[:Contains]->(a:DynamicActivity) WHERE t.code = $0 and a.code = $1 RETURN a")
    DynamicActivity getDynamicActivityByCode(String code, String activityCode,String version);

    /**
     * COLLECT groups by task, giving one row whose activities list merges the activities of every
     * listed composition. The tenant test accepts 'SYSTEM', the caller's tenant or a missing
     * tenantId.
     */
    @Query("MATCH (task:DynamicTask{version:$3})-[:Contains]->(composition:DynamicActivityComposition)-[:Contains]->(activity:DynamicActivity) " +
            "where task.code = $1 and (task.tenantId in ['SYSTEM',$0] or task.tenantId is null) " +
            "and composition.code in $2 return task,COLLECT(activity) as activities")
    DynamicTaskAndActivities findTaskAndActivities(String tenantId, String code, List<String> compositionCodes,String version);
}
