/*
 * Spring Data Neo4j repository that reads Action nodes and the graph around them: versions,
 * labels, configs, required data entities and fields, and the source actions whose created fields
 * map onto those inputs. Cypher parameters bind by position, so $0 is the first method argument,
 * $1 the second, and so on. Most lookups come as a pair: one filtered by actionId alone, and one
 * that also filters by tenant and version. The dependency queries walk Requires, then Contains,
 * then DataField, then MapsTo to a source field, then back through Contains and Creates to the
 * Action that produces it. Each method is one independent query, with no shared state or call
 * order.
 */
package com.drarenor.athena.repository.neo4j;

import com.drarenor.athena.kg.action.Action;
import com.drarenor.athena.kg.action.ActionConfig;
import com.drarenor.athena.kg.action.ActionLabel;
import com.drarenor.athena.kg.action.ESPServiceVO;
import com.drarenor.athena.kg.action.StartDataEventAction;
import com.drarenor.athena.kg.dto.DataEntityDependencyAndMapsDTO;
import com.drarenor.athena.kg.dto.DataFieldAndMapsDTO;
import com.drarenor.athena.kg.dto.DependencyAndMapsDTO;
import com.drarenor.athena.kg.dto.EntityDependencyDTO;
import com.drarenor.athena.kg.dto.SwitchDependencyAndMapsDTO;

import java.util.List;
import java.util.Set;

import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.data.neo4j.annotation.Query;
import org.springframework.stereotype.Repository;

/**
 * 节点
 */
@Repository
public interface ActionRepository extends Neo4jRepository<Action, String> {

	/**
	 * Both actionId and version are matched as node properties, and a list is returned because the
	 * query does not stop at the first matching node.
	 */
	@Query("match(n:Action {actionId:$0, version: $1}) RETURN n")
	List<Action> getActionByActionId(String actionId, String version);

	/**
	 * An empty set matches nothing, so the result is then an empty list.
	 */
	@Query("match(a:Action) where a.actionId in $0 return a")
	List<Action> getActionByActionIds(Set<String> actionId);

	List<Action> findOneByActionId(String actionId);

	List<Action> findByActionId(String actionId);

	List<Action> findByActionIdAndVersion(String actionId, String version);

	/**
	 * labels(action) is returned with the node so the caller can tell the concrete Action subtype,
	 * and the aliases fill ActionLabel's columns.
	 */
	@Query("MATCH (action:Action) where action.ruleId = $0 return action, labels(action) as actionLabels, action.sourceLevel as sourceLevel")
	List<ActionLabel> getActionAndLabelsByRuleId(String ruleId);

	@Query("MATCH (action:Action) where action.actionId = $0 return action, labels(action) as actionLabels, action.sourceLevel as sourceLevel")
	List<ActionLabel> getActionAndLabels(String actionId);

	@Query("MATCH (action:StartDataEventAction) where action.actionId = $0 return action")
	List<StartDataEventAction> getDataMapAction(String actionId);

	/**
	 * The tenant clause admits nodes owned by 'SYSTEM', by the given tenant, or with no tenantId.
	 * For example, tenant "T1" sees 'SYSTEM', 'T1' and untagged actions but not 'T2'.
	 */
	@Query("MATCH (action:Action{version:$2}) where  action.actionId = $0 and (action.tenantId in ['SYSTEM',$1] or action.tenantId is null) return action, labels(action) as actionLabels, action.sourceLevel as sourceLevel ")
	List<ActionLabel> getActionAndLabels(String actionId, String tenantId, String version);

	@Query("MATCH(action:Action{version:$2}) where  action.actionId in $0  and (action.tenantId in ['SYSTEM',$1] or action.tenantId is null) return action, labels(action) as actionLabels, action.sourceLevel as sourceLevel ")
	List<ActionLabel> getActionAndLabels(List<String> actionIds, String tenantId, String version);

	/**
	 * Unlike the actionId variants, this query projects no sourceLevel column, so that ActionLabel
	 * value is not filled from it.
	 */
	@Query("MATCH(action:Action{version:$2}) where  action.dataFlowCode in $0  and (action.tenantId in ['SYSTEM',$1] or action.tenantId is null) return action, labels(action) as actionLabels ")
	List<ActionLabel> getActionAndLabelsByDataFlowCode(List<String> dataFlowCode, String tenantId, String version);

	@Query("MATCH(action:Action{version:$2}) where  action.parentMetricCode in $0  and (action.tenantId in ['SYSTEM',$1] or action.tenantId is null) return action, labels(action) as actionLabels ")
	List<ActionLabel> getActionAndLabelsByMetricId(List<String> metricIds, String tenantId, String version);

	/**
	 * Requires reaches any node, and 0 to 3 Contains hops then reach the target field; zero hops
	 * means the required node is itself the field. Each matched path yields a row, with no
	 * DISTINCT, so a field reachable along several paths repeats.
	 */
	@Query("match (nextAction:Action)-[:Requires]->()-[r1:Contains*0..3]->(targetField:DataField)-[:MapsTo]->(sourceField:DataField)<-[:Contains*0..3]-()<-[:Creates]-(sourceAction:Action) where nextAction.actionId = $0  return targetField.fullPath as targetFieldPath,sourceField.fullPath as sourceFieldPath, sourceAction.actionId as sourceActionId, labels(sourceAction) as sourceActionLabels")
	List<DependencyAndMapsDTO> queryDependencyAndMaps(String actionId);

	/**
	 * Tenant matching is strict here: both actions need tenantId exactly $1, with no SYSTEM or
	 * null fallback. The version is checked only on nextAction.
	 */
	@Query("match (nextAction:Action{version:$2})-[:Requires]->()-[r1:Contains*0..3]->(targetField:DataField)-[:MapsTo]->(sourceField:DataField)<-[:Contains*0..3]-()<-[:Creates]-(sourceAction:Action{tenantId:$1}) " +
			"where  nextAction.actionId = $0 and nextAction.tenantId = $1 " +
			"return targetField.fullPath as targetFieldPath,sourceField.fullPath as sourceFieldPath, sourceAction.actionId as sourceActionId, labels(sourceAction) as sourceActionLabels")
	List<DependencyAndMapsDTO> queryDependencyAndMaps(String actionId, String tenantId, String version);

	/**
	 * Entity-level form: Requires and Creates attach directly to DataEntity nodes, with no
	 * Contains hops.
	 */
	@Query("match (nextAction:Action)-[:Requires]->(tde:DataEntity)-[:MapsTo]->(sde:DataEntity)<-[:Creates]-(sourceAction:Action) where nextAction.actionId = $0 return tde.name as targetName,sde.name as sourceName, sourceAction.actionId as sourceActionId, labels(sourceAction) as sourceActionLabels")
	List<DataEntityDependencyAndMapsDTO> queryDataEntityDependencyAndMaps(String actionId);

	@Query("match(nextAction:Action{version:$2})-[:Requires]->(tde:DataEntity)-[:MapsTo]->(sde:DataEntity)<-[:Creates]-(sourceAction:Action{tenantId:$1}) where nextAction.actionId = $0 and nextAction.tenantId = $1 return tde.name as targetName,sde.name as sourceName, sourceAction.actionId as sourceActionId, labels(sourceAction) as sourceActionLabels")
	List<DataEntityDependencyAndMapsDTO> queryDataEntityDependencyAndMaps(String actionId, String tenantId, String version);

	/**
	 * Two patterns share switchBox. One follows each CaseWhen/CaseThen branch to its source field,
	 * and the other follows Pulling to the field that drives the switch and the action creating
	 * it. The rows are their product: 2 case values and 1 pulling field give 2 rows per target
	 * field.
	 */
	@Query("match (nextAction:Action)-[:Requires]->()-[r1:Contains*0..3]->(targetField:DataField)-[:MapsTo]->(switchBox:SwitchBox)-[:CaseWhen]->(cv:CaseValue)-[:CaseThen]->(sourceField:DataField)<-[:Contains*0..3]-()<-[:Creates]-(sourceAction:Action), " +
		   "(switchBox)-[:Pulling]->(boxData:DataField)<-[:Contains*0..3]-()<-[:Creates]-(switchSourceAction:Action) " +
		   "where nextAction.actionId = $0 " +
		   "return targetField.fullPath as targetFieldPath,sourceField.fullPath as sourceFieldPath,sourceAction.actionId as sourceActionId, cv.name as switchName, labels(sourceAction) as sourceActionLabels,boxData.fullPath as boxPullingPath, switchSourceAction.actionId as boxPullingActionId")
	List<SwitchDependencyAndMapsDTO> querySwitchDependencyAndMaps(String actionId);

	@Query("match (nextAction:Action{version:$2})-[:Requires]->()-[r1:Contains*0..3]->(targetField:DataField)-[:MapsTo]->(switchBox:SwitchBox)-[:CaseWhen]->(cv:CaseValue)-[:CaseThen]" +
			"->(sourceField:DataField)<-[:Contains*0..3]-()<-[:Creates]-(sourceAction:Action{tenantId:$1}), " +
			"(switchBox)-[:Pulling]->(boxData:DataField)<-[:Contains*0..3]-()<-[:Creates]-(switchSourceAction:Action{tenantId:$1}) " +
			"where  nextAction.actionId = $0 and nextAction.tenantId = $1 " +
			" return targetField.fullPath as targetFieldPath,sourceField.fullPath as sourceFieldPath,sourceAction.actionId as sourceActionId, cv.name as switchName, labels(sourceAction) as sourceActionLabels,boxData.fullPath as boxPullingPath, switchSourceAction.actionId as boxPullingActionId")
	List<SwitchDependencyAndMapsDTO> querySwitchDependencyAndMaps(String actionId, String tenantId, String version);

	//使用本级的contains dataEntity
	@Query("match (nextAction:Action)-[:Requires]->(targetEntity:DataEntity)-[:Contains]->(targetField:DataField) where nextAction.actionId = $0 return targetEntity.name as targetEntityName, collect(targetField.fullPath) as targetFieldFullPaths")
	List<EntityDependencyDTO> queryEntityDependency(String actionId);

	/**
	 * collect groups by entity name and fullPath, so each entity returns once with all of its
	 * direct fields' paths. The entity may sit up to 3 Contains levels below the required node.
	 */
	@Query("match (nextAction:Action{version:$2})-[:Requires]->()-[r1:Contains*0..3]->(targetEntity:DataEntity)-[:Contains]->(targetField:DataField) " +
			"where  nextAction.actionId = $0 and (nextAction.tenantId in ['SYSTEM',$1] or nextAction.tenantId is null) " +
			"return targetEntity.name as targetEntityName, targetEntity.fullPath as targetEntityFullPath, collect(targetField.fullPath) as targetFieldFullPaths")
	List<EntityDependencyDTO> queryEntityDependency(String actionId, String tenantId, String version);

	/**
	 * No version filter, so entity paths from every version of the action are returned together.
	 */
	@Query("match (nextAction:Action)-[:Requires]->()-[r1:Contains*0..3]->(de:DataEntity) where nextAction.actionId = $0 and (nextAction.tenantId in ['SYSTEM',$1] or nextAction.tenantId is null) return de.fullPath as targetEntityFullPath")
	List<String> queryDataEntitys(String actionId, String tenantId);

	/**
	 * id(mapField) is Neo4j's internal node id; queryActionIdByRequiredField accepts such an id
	 * back as a string.
	 */
	@Query("match (nextAction:Action)-[:Requires]->(targetField:DataField)-[:MapsTo]->(mapField:DataField) where nextAction.actionId = $0 return targetField.name as targetFieldName, targetField.fullPath as targetFieldFullPath, mapField.name as mapFieldName, mapField.fullPath as mapFieldFullPath, id(mapField) as mapFieldId")
	List<DataFieldAndMapsDTO> queryDataFieldAndMaps(String actionId);

	/**
	 * Unlike the single-argument form, targetField may lie up to 3 Contains levels below the
	 * required node, not only directly under Requires.
	 */
	@Query("match (nextAction:Action{version:$2})-[:Requires]->()-[r1:Contains*0..3]->(targetField:DataField)-[:MapsTo]->(mapField:DataField) where nextAction.actionId = $0 and " +
			"(nextAction.tenantId in ['SYSTEM',$1] or nextAction.tenantId is null)" +
			" return targetField.name as targetFieldName, targetField.fullPath as targetFieldFullPath, " +
			"mapField.name as mapFieldName, mapField.fullPath as mapFieldFullPath, id(mapField) as mapFieldId")
	List<DataFieldAndMapsDTO> queryDataFieldAndMaps(String actionId, String tenantId, String version);

	//ActionConfig从Action开始只会有一个
	@Query("match (action:Action)-[:ACTIONCONFIG]->(config:ActionConfig) where action.actionId=$0 return config limit 1")
	ActionConfig queryActionConfig(String actionId);

	/**
	 * limit 1 keeps the single-object return type usable when more than one config matches.
	 */
	@Query("match (action:Action)-[:ACTIONCONFIG]->(config:ActionConfig) " +
			"where action.actionId=$0 " +
			" and (action.tenantId in ['SYSTEM',$1] or action.tenantId is null) " +
			"return config limit 1")
	ActionConfig queryActionConfig(String actionId, String tenantId);


	/**
	 * toInteger converts the string argument, so the id is passed in decimal form, such as "42",
	 * to compare against id(f).
	 */
	@Query("match (action:Action)-[:Requires]->(f:DataField) where id(f)=toInteger($0) return action.actionId")
	List<String> queryActionIdByRequiredField(String fieldId);

	@Query("match (action:Action{version:$2})-[:Requires]->(f:DataField)" +
			" where  id(f)=toInteger($0)  " +
			"and (action.tenantId in ['SYSTEM',$1] or action.tenantId is null) " +
			"return action.actionId")
	List<String> queryActionIdByRequiredField(String fieldId, String tenantId, String version);

	/**
	 * Only a locale equal to 'zh_CN' selects actionName. Any other value, including null (the
	 * comparison is then null), falls to the else branch and selects actionName_tw.
	 */
	@Query("match (action:EspAction{version:$2}) where action.tenantId in ['SYSTEM',$0] or action.tenantId is null " +
		   "return action.serviceName as serviceName, case when $1 = 'zh_CN' then action.actionName else action.actionName_tw end as serviceDesc")
	List<ESPServiceVO> queryEspService(String tenantId, String locale, String version);

	@Query("MATCH (action:TaskDataGroupAction) where action.taskId = $0 return action")
	List<Action> getTaskDataGroupAction(String taskId);

	/**
	 * Neither tenant nor version is checked, and the result is mapped into a single Action.
	 */
	@Query("match (m:MonitorRule)-[:Triggers]->(a:Action) where m.code = $0 return a")
	Action getMonitorTriggerAction(String monitorRuleCode);

	/**
	 * Returns one property of the MonitorRule rather than a node.
	 */
	@Query("match (m:MonitorRule) where m.code = $0 and m.version = $1 return m.sourceIdKey")
	String getSourceIdKey(String code, String version);

    /**
     * Matches the same id list as getActionByActionIds but also requires the version, with no
     * tenant filter.
     */
    @Query("MATCH (action:Action{version:$1}) where action.actionId in $0 return action")
    List<Action> getActions(List<String> actionIds, String version);
}
