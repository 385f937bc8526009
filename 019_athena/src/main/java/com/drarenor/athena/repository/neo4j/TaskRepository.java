/*
 * Spring Data Neo4j repository for Task nodes and the structures around them: targets, people in
 * charge, contained activities, preset life activities and input data. Placeholders $0, $1 and so
 * on bind to method arguments by position, and argument order differs between methods. Most
 * queries keep tasks whose tenantId is 'SYSTEM', equals the caller's tenant, or is missing. Some
 * queries return projection types or raw maps instead of Task entities.
 */
package com.drarenor.athena.repository.neo4j;

import com.drarenor.athena.kg.activity.Activity;
import com.drarenor.athena.knowledgegraph.domain.Task;
import com.drarenor.athena.knowledgegraph.domain.qr.TaskAndActivities;
import com.drarenor.athena.knowledgegraph.domain.qr.TaskAndActivity;
import com.drarenor.athena.knowledgegraph.domain.qr.TaskAndTarget;
import com.drarenor.athena.knowledgegraph.domain.task.TaskInputData;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.data.neo4j.annotation.Depth;
import org.springframework.data.neo4j.annotation.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface TaskRepository extends Neo4jRepository<Task, Long> {
    Task findOneByCodeAndVersion(String code, String version, @Depth int depth);

    /**
     * Besides the usual tenant test, a tenant listed in the task's inclusionTenant also matches.
     */
    @Query("match(task:Task{code:$1,version:$2}) where (task.tenantId in ['SYSTEM',$0] or task.tenantId is null or $0 in task.inclusionTenant) return task")
    Task findTask(String tenantId, String code, String version);

    /**
     * No tenant or version filter, so any task with the code can match; the first one found is
     * returned.
     */
    @Query("match (task:Task) where task.code = $0 return task limit 1")
    Task findTaskNoTenantId(String code);

    /**
     * The tenant filter is applied to the task before the optional matches.
     */
    @Query("match(task:Task{code:$1,version:$2}) where (task.tenantId in ['SYSTEM',$0] or task.tenantId is null) optional match(task)-[:Achieves]->(target:TaskTarget) optional match(task)<-[:ResponsibleFor]-(personInCharge:PersonInCharge) return task,target,personInCharge")
    TaskAndTarget findTaskAndTarget(String tenantId, String code, String version);

    /**
     * The Contains match is required, so a task without activities produces no row and no result.
     */
    @Query("match(task:Task{code:$1,version:$2})-[:Contains]->(activity:Activity) where (task.tenantId in ['SYSTEM',$0] or task.tenantId is null) return task,COLLECT(activity) as activities")
    TaskAndActivities findTaskAndActivities(String tenantId, String code, String version);

    /**
     * Both the task and that activity under it must exist, or nothing is returned.
     */
    @Query("match(task:Task{code:$1,version:$3})-[:Contains]->(activity:Activity{code:$2}) where (task.tenantId in ['SYSTEM',$0] or task.tenantId is null) return task,activity")
    TaskAndActivity findTaskAndActivity(String tenantId, String taskCode, String activityCode,String version);

    /**
     * te appears at both ends of the pattern, so the task and its preset LifeActivity must hang
     * off the same TenantEntity for that tenant.
     */
    @Query("match(te:TenantEntity{tenantId:$0})-[:TASK]->(task:Task{manualAble:$1,version:$2})-[:preset]->(a:LifeActivity)<-[:ACTIVITY]-(te:TenantEntity{tenantId:$0}) return task")
    List<Task> findByManualAble(String tenantId, Boolean manualAble, String version);

    /**
     * One row per input DataEntity, with that entity's fields collected.
     */
    @Query("MATCH (t:Task {code:$1,version:$2})-[:InputData]->(entity:DataEntity)-[:Contains]->(field:DataField) " +
            "where (t.tenantId in ['SYSTEM',$0] or t.tenantId is null) " +
            "RETURN t.code as taskId, COLLECT(field) as fields, entity as inputData")
    Optional<TaskInputData> getTaskInputData(String tenantId,String taskCode,String version);

    /**
     * Arguments come in the order tenant, version, codes; getTasksByCode takes tenant, codes,
     * version.
     */
    @Query("match(task:Task{version:$1}) where (task.tenantId in ['SYSTEM',$0] or task.tenantId is null) and task.code in $2 return task")
    List<Task> allTask(String tenantId,String version,List<String> taskCodes);

    /**
     * Several optional matches multiply rows before COLLECT, so activities and presetActivities
     * can contain duplicates. The tenant filter applies to the task before the optional matches.
     */
    @Query("match(task:Task{code:$1,version:$2}) " +
            "where (task.tenantId in ['SYSTEM',$0] or task.tenantId is null)  " +
            "optional match(task)-[:Achieves]->(target:TaskTarget) " +
            "optional match(task)<-[:ResponsibleFor]-(personInCharge:PersonInCharge) " +
            "optional match(task)-[:Contains]->(activity:Activity) " +
            "optional match(task)-[:preset]->(lifeActivity:LifeActivity)  " +
            " return task,target,personInCharge,COLLECT(activity) as activities,COLLECT(lifeActivity) as presetActivities")
    TaskAndTarget findTaskDetail(String tenantId, String code, String version);


    /**
     * No tenant filter; only activities whose executeType is MANUAL.
     */
    @Query("match(t:Task{version:$1})-[:Contains]->(a:Activity) where t.code in $0 and a.executeType='MANUAL' return a")
    List<Activity> findManualActivities(List<String> taskCodes, String version);

    @Query("match (task:Task) where task.code in $1 and task.version = $2  and (task.tenantId in ['SYSTEM',$0] or task.tenantId is null) return task")
    List<Task> getTasksByCode(String tenantId, List<String> taskCodes, String version);

    /**
     * Cypher's =~ must match the whole value, so a substring search needs a pattern such as
     * '.*name.*'. A task with several preset LifeActivities is returned once per activity, since
     * there is no DISTINCT.
     */
    @Query("match (n:Task{version:$2})-[:preset]->(a:LifeActivity) where n.manualAble = true  and (n.tenantId in ['SYSTEM',$1] or n.tenantId is null) and (n.name =~$0 or n.`lang.name.zh_TW` =~$0 or n.`lang.name.en_US` =~ $0 or n.`lang.name.zh_CN` =~ $0) return n")
    List<Task> getManualProjectsByName(String projectNamePattern, String tenantId, String version);

    /**
     * No filters; DISTINCT removes rows with identical code, name and nameSpace.
     */
    @Query("match (t:Task) return distinct t.code as code, t.name as name , t.nameSpace as nameSpace")
    List<Map> getAllTask();

    /**
     * Each row nests translations as lang.name.<locale>, and a missing translation becomes a null
     * entry. DISTINCT works on the whole code, name and lang combination.
     */
    @Query("match(task:Task{version:$1})-[:Contains]->(activity:Activity{executeType:'MANUAL'}) where task.code in $2 and (task.tenantId in ['SYSTEM',$0] or task.tenantId is null)  return distinct activity.code as code,activity.name as name,{name:{zh_TW:activity.`lang.name.zh_TW`,en_US:activity.`lang.name.en_US`,zh_CN:activity.`lang.name.zh_CN`}} as lang")
    List<Map<String, Object>> getTaskByProjectCodes(String tenantId, String version,List<String> taskCodes);

    /**
     * Same shape as getTaskByProjectCodes, but built from the tasks themselves.
     */
    @Query("match (task:Task{version:$1}) where task.code in $2 and (task.tenantId in ['SYSTEM',$0] or task.tenantId is null) return distinct task.code as code,task.name as name,{name:{zh_TW:task.`lang.name.zh_TW`,en_US:task.`lang.name.en_US`,zh_CN:task.`lang.name.zh_CN`}} as lang")
    List<Map<String, Object>> getProjectByProjectCodes(String tenantId, String version, List<String> projectCodes);
}
