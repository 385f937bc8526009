/*
 * Spring Data Neo4j repository that reads Activity nodes and their neighbours (tasks, input data,
 * translations, activity sets) with hand-written Cypher. Placeholders such as $0 and $1 are bound
 * to the method arguments by position, so reordering parameters changes the query. Most queries
 * keep a node when its tenantId is 'SYSTEM', equals the caller's tenant, or is missing. Localized
 * names come either from Language nodes reached by TRANSLATION or from node properties named like
 * lang.name.zh_CN.
 */
package com.drarenor.athena.repository.neo4j;

import com.drarenor.athena.kg.activity.Activities;
import com.drarenor.athena.kg.activity.ActivityBaseInfoVO;
import com.drarenor.athena.kg.activity.ActivityVO;
import com.drarenor.athena.kg.activity.Language;
import com.drarenor.athena.knowledgegraph.domain.ActivityData;
import com.drarenor.athena.knowledgegraph.domain.ActivityOld;
import com.drarenor.athena.knowledgegraph.domain.task.ActivityInputData;

import java.util.List;
import java.util.Optional;

import org.springframework.data.neo4j.annotation.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ActivityRepository extends Neo4jRepository<ActivityOld, Long> {

    /**
     * The activity must hang under a task with the given code; neither version nor tenant is
     * checked.
     */
    @Query("MATCH (task:Task)-[:Contains]->(activity:Activity) where task.code = $0 and activity.code = $1 return activity")
    ActivityOld getActivityByCode(String taskCode, String code);

    /**
     * Matches on the activity's own code and version, with no task or tenant filter.
     */
    @Query("MATCH (activity:Activity) where activity.code = $0 and activity.version = $1 return activity")
    ActivityOld getActivityByCodeAndVersion(String code, String version);

    /**
     * Returns only activity codes; tenant filtering is applied to the task, not to each activity.
     */
    @Query("MATCH(task:Task{version:$2,code:$1})-[:Contains]->(activity:Activity) where (task.tenantId in ['SYSTEM',$0] or task.tenantId is null) return activity.code")
    List<String> getActivityCodes(String tenantId,String taskCode,String version);


    // language
    @Query("MATCH (task:Task{code:$0})-[:Contains]->(activity:Activity{code:$1})-[:TRANSLATION]->(language:Language) return language")
    List<Language> getActivityLanguageByCode(String taskCode, String activityCode);

    /**
     * COLLECT groups rows by activity code and data entity, so each input entity yields one row
     * with all of its fields.
     */
    @Query("MATCH (task:Task{code:$1,version:$3})-[:Contains]->(t:Activity {code:$2})-[:InputData]->(entity:DataEntity)-[:Contains]->(field:DataField) where (task.tenantId in ['SYSTEM',$0] or task.tenantId is null) " +
            "RETURN t.code as activityId, COLLECT(field) as fields, entity as inputData")
    Optional<ActivityInputData> getActivityInputData(String tenantId,String taskCode, String activityCode,String version);
    /**
     * With no task code given, every task at that version holding the activity contributes, and
     * its fields are gathered under the same activity code and entity.
     */
    @Query("MATCH (task:Task{version:$2})-[:Contains]->(t:Activity {code:$1})-[:InputData]->(entity:DataEntity)-[:Contains]->(field:DataField) where (task.tenantId in ['SYSTEM',$0] or task.tenantId is null) " +
            "RETURN t.code as activityId, COLLECT(field) as fields, entity as inputData")
    Optional<ActivityInputData> getActivityInputData(String tenantId,String activityCode,String version);

    /**
     * Both MATCH clauses share sp, so the activity set must belong to a plan that also
     * troubleshoots the named data entity at the given version; the activities property is
     * returned as stored.
     */
    @Query("MATCH (sp:SolvePlan)-[:TroubleShoot]->(de:DataEntity) " +
            "MATCH (sp)-[:Instance]->(aSet:ActivitySet) " +
            "WHERE sp.planId = $0 and de.name = $1 and sp.version = $2 " +
            "RETURN aSet.activities as activities")
    Activities getActivitySetByPlanId(String planId, String dataEntityName,String version);


    /**
     * Task translations come from Language nodes, unlike the property-based lang.name.* lookups
     * below.
     */
    @Query("MATCH (task:Task{code:$0})-[:TRANSLATION]->(language:Language) return language")
    List<Language> getTaskLanguageByCode(String taskCode);

    @Query("MATCH (task:Task{code:$0})-[:Achieves]->(target:TaskTarget)-[:TRANSLATION]->(language:Language) return language")
    List<Language> getTargetLanguageByCode(String taskCode);

    /**
     * The OPTIONAL MATCH keeps the added tenant-level customization even when it has no
     * translation for the locale; language is then null.
     */
    @Query("MATCH (task:Task)-[:Contains]->(activity:CustomizationActivity {level:'tenant',levelId:$3,type:'add'}) where task.code = $0 and activity.code = $1 " +
            "OPTIONAL MATCH (activity)-[:TRANSLATION]->(language:Language {locale:$2}) return activity, language")
    ActivityData getAddedCustomByCode(String taskCode, String code, String locale, String tenantId);

    /**
     * The tenant test runs on the activity itself and also accepts tenants listed in
     * inclusionTenant. CASE falls back to n.name when no Language node exists for the locale.
     */
    @Query("MATCH (n:Activity) " +
            "WHERE n.code in $0 and n.version = $2 and (n.tenantId in ['SYSTEM',$3] or n.tenantId is null or $3 in n.inclusionTenant)" +
            "OPTIONAL MATCH (n)-[:TRANSLATION]->(lang:Language {locale:$1}) " +
            "RETURN n.code AS activityId, n.sourceLevel as sourceLevel, n.tenantId as tenantId,CASE WHEN lang.name is null " +
            "THEN n.name " +
            "ELSE lang.name END AS activityName " )
    List<ActivityVO> getActivitySetByIds(List<String> activityCodes, String locale,String version,String tenantId);

    /**
     * Only APPROVAL activities under tasks whose hideDeliverySetting is unset or false. Locale
     * 'zh_CN' and 'zh_TW' pick those property variants and every other locale uses en_US. Each
     * coalesce falls back to the base property, e.g. zh_TW with lang.name.zh_TW null gives a.name.
     */
    @Query("match (t:Task{version:$3})-[:Contains]->(a:Activity) where t.code in $0 and (t.tenantId in ['SYSTEM',$1] or t.tenantId is null) " +
            "and (t.hideDeliverySetting is null or  t.hideDeliverySetting  = false) and a.category = \"APPROVAL\" " +
            "return t.code as taskId,a.allowSubLevel as allowSubLevel,a.needEnableApprove as needEnableApprove, case when $2 = 'zh_CN' then " +
            " coalesce(t.`lang.name.zh_CN`, t.name) when $2 = 'zh_TW' then coalesce(t.`lang.name.zh_TW`, t.name) else " +
            " coalesce(t.`lang.name.en_US`, t.name) end as taskName, a.code as activityId, case when $2 = 'zh_CN' then " +
            " coalesce(a.`lang.name.zh_CN`, a.name) when $2 = 'zh_TW' then coalesce(a.`lang.name.zh_TW`, a.name) else " +
            " coalesce(a.`lang.name.en_US`, a.name) end as activityName, case when $2 = 'zh_CN' then " +
            " coalesce(a.`lang.startApproveActivityName.zh_CN`, a.startApproveActivityName) when $2 = 'zh_TW' then coalesce(a.`lang.startApproveActivityName.zh_TW`, a.startApproveActivityName) else " +
            " coalesce(a.`lang.startApproveActivityName.en_US`, a.startApproveActivityName) end as startApproveActivityName, " +
            "case when $2 = 'zh_CN' then " +
            " coalesce(a.`lang.approvePlanDesc.zh_CN`, a.approvePlanDesc) when $2 = 'zh_TW' then coalesce(a.`lang.approvePlanDesc.zh_TW`, a.approvePlanDesc) else " +
            " coalesce(a.`lang.approvePlanDesc.en_US`, a.approvePlanDesc) end as approvePlanDesc")
    List<ActivityBaseInfoVO> getApproveActivityListByTaskIds(List<String> taskIds,String tenantId,String locale,String version);

    /**
     * Matches approval activities directly by code and version, applying the tenant filter to the
     * activity.
     */
    @Query("match(a:Activity{version:$2}) where a.code in $0 and a.category = \"APPROVAL\"  and (a.tenantId in ['SYSTEM',$1] or a.tenantId is null) return a.code as activityId, a.version as activityVersion")
    List<ActivityBaseInfoVO> getApproveActivityListByActivityIds(List<String> activityIds,String tenantId,String version);

    /**
     * Manual, non-approval activities; the name is returned untranslated.
     */
    @Query("match (t:Task{version:$2}) -[:Contains]->(a:Activity) where t.code in $0 and a.executeType = \"MANUAL\" and a.category <> \"APPROVAL\" and (t.tenantId in ['SYSTEM',$1] or t.tenantId is null) return t.code as taskId, a.code as activityId, a.name as activityName")
    List<ActivityBaseInfoVO> getManualActivityListByTaskIds(List<String> taskIds,String tenantId,String version);

    /**
     * Here the default branch is zh_CN, unlike the approval query where it is en_US. Rows come
     * back sorted by sequence across all the requested tasks.
     */
    @Query("match (t:Task{version:$3}) -[:Contains]->(a:Activity) where t.code in $0  and (t.tenantId in ['SYSTEM',$1] or t.tenantId is null)" +
            "return t.code as taskId, a.code as activityId,a.sequence as sequence, " +
            "case when $2 = 'en_US' then " +
            " coalesce(a.`lang.name.en_US`, a.name) when $2 = 'zh_TW' then coalesce(a.`lang.name.zh_TW`, a.name) else " +
            " coalesce(a.`lang.name.zh_CN`, a.name) end as activityName order by a.sequence")
    List<ActivityBaseInfoVO> getActivityListByTaskIds(List<String> taskIds,String tenantId,String locale,String version);
}
