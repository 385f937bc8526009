/*
 * Builds parameterised Cypher statements that keep a tenant's graph links in step with an
 * application's version, each returned as a Cql holding the query text and a parameter map. Most
 * builders only build; the ones taking a Driver first run a read through Neo4jManager to collect
 * codes, keys or action ids of nodes the tenant owns, then exclude those from the MERGE. Where a
 * builder returns two statements they share one parameter map: one covers nodes with no
 * inclusionTenant list, the other covers nodes whose list contains the tenant. MERGE makes each
 * link statement repeatable without creating duplicate relationships.
 */
package com.drarenor.athena.athena_deployer_service.domain.neo4j;

import cn.hutool.core.collection.ListUtil;

import com.drarenor.athena.athena_deployer_service.config.neo4j.Neo4jManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.neo4j.driver.Driver;

public class CqlMapper {

    /**
     * Targets every tenant whose id is in the list; the version inequality skips tenants already
     * on the version, so rerunning changes nothing.
     */
    public static Cql updateTenantVersion(List<String> tenantIdList, String version){

        String cql = "match (tenant:TenantEntity) where tenant.tenantId in $tenantId and tenant.version<>$version set tenant.version = $version";

        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantIdList);
        param.put("version", version);

        // The tenant ids go in as a list because the statement tests them with "in"; an empty list
        // matches no tenant.
        return new Cql().setCql(cql).setParams(param);

    }


    /**
     * delete tenant old relation between the namespace
     * @return
     */
    public static Cql deleteTenantOldRelation(List<String> tenantIdList, String application){

        // 删除租户与应用关系
        String cql =
                "match (tenant:TenantEntity)-[oldRelation]->(node) where tenant.tenantId in $tenantId and (node.nameSpace = $application or node.athena_namespace = $application) and not any(label in labels(node) WHERE label in ['AppEntity']) delete oldRelation";

        // The statement above removes any outgoing relationship from the tenants to nodes whose
        // nameSpace or athena_namespace equals the application, except links to AppEntity nodes,
        // so USE links built by mergeTenantAppEntityRelation survive.
        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantIdList);
        param.put("application", application);

        return new Cql().setCql(cql).setParams(param);

    }


    /**
     * merge tenant and app relation
     * @param tenantIdList
     * @param application
     * @return
     */
    public static Cql mergeTenantAppEntityRelation(List<String> tenantIdList, String application){

        // If no AppEntity has this code the second match yields no rows and nothing is merged; the
        // tenant-to-app link is shared by all listed tenants.
        String cql =
                "match(t:TenantEntity) where t.tenantId in $tenantId match(app:AppEntity{code:$application}) merge (t)-[:USE]->(app)";

        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantIdList);
        param.put("application", application);

        return new Cql().setCql(cql).setParams(param);

    }


    /**
     * query tenant version && app namespace && app code
     * @return
     */
    public static Cql queryTenantAppList(String tenantId){

        // Yields one row per app the tenant USEs, with the tenant's id and version repeated on
        // each row; a tenant with no apps gives no rows.
        String cql = "match (tenant:TenantEntity)-[:USE]->(app:AppEntity) where tenant.tenantId=$tenantId return tenant.tenantId as tenantId,tenant.version as version,app.code as appCode,app.namespace as appNamespace";

        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);

        return new Cql().setCql(cql).setParams(param);

    }

    /**
     * Returns two statements over the espCommon and common namespaces, both limited to actions on
     * the tenant's own version.
     */
    public static List<Cql> mergeTenantAndCommonActionRelation(String tenantId){
        // Links shared common actions, those carrying no tenantId.
        String cqlStr1 = "match (te:TenantEntity{tenantId:$tenantId}) match (commonAction:Action) where commonAction.nameSpace in['espCommon','common'] and commonAction.version=te.version and commonAction.tenantId is null merge (te)-[:ACTION]->(commonAction)";
        // Links common actions owned by this tenant, so a tenant copy and a shared copy can both
        // be linked.
        String cqlStr2 = "match (te:TenantEntity{tenantId:$tenantId}) match (commonAction:Action) where commonAction.nameSpace in['espCommon','common'] and commonAction.version=te.version and commonAction.tenantId=te.tenantId merge (te)-[:ACTION]->(commonAction)";

        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);

        Cql cql1 = new Cql().setCql(cqlStr1).setParams(param);
        Cql cql2 = new Cql().setCql(cqlStr2).setParams(param);

        return ListUtil.toList(cql1, cql2);
    }

    public static Cql mergeTenantAndCommonTaskRelation(String tenantId){
        // Unlike actions, tasks and activities here are matched on nameSpace 'common' only, with
        // no tenantId filter.
        String cql = "match (te:TenantEntity{tenantId:$tenantId}) match (commonTask:Task) where commonTask.nameSpace ='common' and commonTask.version=te.version merge (te)-[:TASK]->(commonTask)";

        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);

        return new Cql().setCql(cql).setParams(param);
    }


    public static Cql mergeTenantAndCommonActivityRelation(String tenantId){
        // Same shape as the common task link, but over Activity nodes with an ACTIVITY
        // relationship.
        String cql = "match (te:TenantEntity{tenantId:$tenantId}) match (commonActivity:Activity) where commonActivity.nameSpace ='common' and commonActivity.version=te.version merge (te)-[:ACTIVITY]->(commonActivity)";

        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);

        return new Cql().setCql(cql).setParams(param);



    }



    /**
     * Runs a database read while building, so calling it needs a live driver even though the
     * returned statement is not run here.
     */
    public static Cql mergeTenantAndTaskExcludeTenantTask(String application,String tenantId, Driver driver){

        List<String> tenantTaskCodeList = getTenantTaskCodeList(application, tenantId,driver);

        // Example: tenant T1 on version 1.0, application appA, owned task codes [t1]: task t1 on
        // 1.0 is skipped, t2 on 1.0 is linked; an empty exclusion list links every match.
        String cql = "match (te:TenantEntity{tenantId:$tenantId}) match(task:Task) where (task.nameSpace = $nameSpace or task.athena_namespace = $nameSpace) and task.version=te.version and not task.code in $tenantTaskCodeList merge (te)-[:TASK]->(task)";


        Map<String, Object> param = new HashMap<>();
        param.put("tenantTaskCodeList", tenantTaskCodeList);
        param.put("tenantId", tenantId);
        param.put("nameSpace",application);

        return new Cql().setCql(cql).setParams(param);

    }

    public static List<String> getTenantTaskCodeList(String application,String tenantId, Driver driver){
        // Collects codes of Task nodes stamped with this tenantId whose nameSpace equals the
        // application; athena_namespace is not checked in this lookup.
        String cql = "match (n:Task) where n.tenantId = $tenantId and n.nameSpace = $application return n.code as code";

        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        param.put("application", application);

        Iterable<Map<String, Object>> maps = new Neo4jManager(driver).ExecuteQuery(cql, param);

        List<String> taskCodeList = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            // A missing code becomes the string "null" through String.valueOf, so it still lands
            // in the exclusion list.
            taskCodeList.add(String.valueOf(map.get("code")));
        }
        return taskCodeList;
    }

    /***
     * 新增：TenantEntity -> ACTIVITY -> Activity Cypher语句，关联的条件为当前TenantEntity相同租户；
     * 如果参数namespace属于启动应用namespace，同时该Activity节点属性version属于该应用版本，
     * 节点属性inclusionTenant不为空时，仅关联inclusionTenant中包含的租户；租户自有的同code节点不关联
     * @param application
     * @return
     */
    public static List<Cql> mergeTenantAndActivityExcludeTenantActivity(String application,String tenantId, Driver driver){
        // The owned-code lookup runs once and its list is shared by both statements.
        List<String> tenantActivityCodeList = getTenantActivityCodeList(application,  tenantId, driver);

        // Covers activities open to all tenants, those with no inclusionTenant list.
        String cqlStr1 = "match (te:TenantEntity{tenantId:$tenantId}) match(activity:Activity) where (activity.nameSpace = $nameSpace or activity.athena_namespace = $nameSpace) and activity.version=te.version and activity.inclusionTenant is null and not activity.code in $tenantActivityCodeList merge (te)-[:ACTIVITY]->(activity)";

        // Covers restricted activities: one with inclusionTenant [T2] is linked for T2 but not for
        // T1.
        String cqlStr2 = "match (te:TenantEntity{tenantId:$tenantId}) match(activity:Activity) where (activity.nameSpace = $nameSpace or activity.athena_namespace = $nameSpace) and activity.version=te.version and activity.inclusionTenant is not null and te.tenantId in activity.inclusionTenant and not activity.code in $tenantActivityCodeList merge (te)-[:ACTIVITY]->(activity)";

        Map<String, Object> param = new HashMap<>();
        param.put("tenantActivityCodeList", tenantActivityCodeList);
        param.put("tenantId", tenantId);
        param.put("nameSpace",application);

        Cql cql1 = new Cql().setCql(cqlStr1).setParams(param);
        Cql cql2 = new Cql().setCql(cqlStr2).setParams(param);

        return ListUtil.toList(cql1, cql2);
    }

    private static List<String> getTenantActivityCodeList(String application, String tenantId, Driver driver){
        String cql = "match (n:Activity) where n.tenantId = $tenantId and n.nameSpace = $nameSpace return n.code as code";

        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        param.put("nameSpace", application);

        Iterable<Map<String, Object>> maps = new Neo4jManager(driver).ExecuteQuery(cql, param);

        List<String> activityCodeList = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            activityCodeList.add(String.valueOf(map.get("code")));
        }
        return activityCodeList;
    }

    /***
     * 新增：TenantEntity -> USE -> MonitorRule Cypher语句，关联的条件为当前TenantEntity相同租户；
     * 如果参数namespace属于启动应用namespace，同时该MonitorRule节点属性version属于该应用版本，
     * 节点属性inclusionTenant不为空时，仅关联inclusionTenant中包含的租户；租户自有的同code节点不关联
     * @param application
     * @return
     */
    public static List<Cql> mergeTenantAndActivityExcludeTenantMonitorRule(String application,String tenantId, Driver driver){
        // Same two-statement split as activities, but the link is a USE relationship to
        // MonitorRule nodes.
        List<String> tenantMonitorRuleCodeList = getTenantMonitorRuleCodeList(application,  tenantId, driver);

        // Here the namespace match uses athena_namespace alone.
        String cqlStr1 = "match(t:TenantEntity) where t.tenantId=$tenantId match(monitorRule:MonitorRule) where monitorRule.athena_namespace=$nameSpace and monitorRule.version=t.version and monitorRule.inclusionTenant is null and not monitorRule.code in $tenantMonitorRuleCodeList merge (t)-[:USE]->(monitorRule)";

        String cqlStr2 = "match(t:TenantEntity) where t.tenantId=$tenantId match(monitorRule:MonitorRule) where monitorRule.athena_namespace=$nameSpace and monitorRule.version=t.version and monitorRule.inclusionTenant is not null and t.tenantId in monitorRule.inclusionTenant and not monitorRule.code in $tenantMonitorRuleCodeList merge (t)-[:USE]->(monitorRule)";

        Map<String, Object> param = new HashMap<>();
        param.put("tenantMonitorRuleCodeList", tenantMonitorRuleCodeList);
        param.put("tenantId", tenantId);
        param.put("nameSpace",application);

        Cql cql1 = new Cql().setCql(cqlStr1).setParams(param);
        Cql cql2 = new Cql().setCql(cqlStr2).setParams(param);

        return ListUtil.toList(cql1, cql2);
    }

    private static List<String> getTenantMonitorRuleCodeList(String application, String tenantId, Driver driver){
        // The owned-rule lookup accepts either nameSpace or athena_namespace.
        String cql = "match (n:MonitorRule) where n.tenantId = $tenantId and (n.nameSpace = $nameSpace or n.athena_namespace = $nameSpace) return n.code as code";

        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        param.put("nameSpace", application);

        Iterable<Map<String, Object>> maps = new Neo4jManager(driver).ExecuteQuery(cql, param);

        List<String> activityCodeList = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            activityCodeList.add(String.valueOf(map.get("code")));
        }
        return activityCodeList;
    }


    /**
     * 新增：TenantEntity -> MECHANISM -> Mechanism Cypher语句，
     * 如果参数namespace属于启动应用namespace，同时该Mechanism节点属性version属于该应用版本，
     * 异常是当前的tenantId不搜索Mechanism
     * 
     * @param application
     * @return
     */
    public static Cql mergeTenantAndMechanismExcludeTenantMechanism(String application, String tenantId, Driver driver) {
        // Mechanisms are told apart by key rather than code.
        List<String> tenantMechanismKeyList = getTenantMechanismKeyList(application, tenantId, driver);

        // Excludes mechanisms whose key is among the tenant's own keys and links the rest matching
        // the namespace and tenant version.
        String cql = "match (te:TenantEntity{tenantId:$tenantId}) match(me:Mechanism) where (me.nameSpace = $nameSpace or me.athena_namespace = $nameSpace) and me.version=te.version and not me.key in $tenantMechanismKeyList merge (te)-[:MECHANISM]->(me)";

        Map<String, Object> param = new HashMap<>();
        param.put("tenantMechanismKeyList", tenantMechanismKeyList);
        param.put("tenantId", tenantId);
        param.put("nameSpace", application);

        return new Cql().setCql(cql).setParams(param);

    }

    public static List<String> getTenantMechanismKeyList(String application, String tenantId, Driver driver) {
        // The key is returned under the alias code so the loop below reads it with the same map
        // key as the other lookups.
        String cql = "match (n:Mechanism) where n.tenantId = $tenantId and n.nameSpace = $application return n.key as code";

        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        param.put("application", application);

        Iterable<Map<String, Object>> maps = new Neo4jManager(driver).ExecuteQuery(cql, param);

        List<String> mechanismCodeList = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            mechanismCodeList.add(String.valueOf(map.get("code")));
        }
        return mechanismCodeList;
    }


    /**
     * 新增：TenantEntity -> ACTION -> Action Cypher语句，
     * 如果参数namespace属于启动应用namespace，同时该Action节点属性version属于该应用版本，
     * 异常是当前的tenantId不搜索Action
     * @param application
     * @return
     */
    public static Cql mergeTenantAndActionExcludeTenantAction(String application, String tenantId, Driver driver) {
        // Actions are told apart by actionId; the lookup returns those ids under the alias code.
        List<String> tenantActionIdList = getTenantActionIdList(application, tenantId, driver);

        // Example: owned action ids [a1] leave a shared action a1 unlinked while a2 on the
        // tenant's version is linked.
        String cql = "match (te:TenantEntity{tenantId:$tenantId}) match(action:Action) where (action.nameSpace = $nameSpace or action.athena_namespace = $nameSpace) and action.version=te.version and not action.actionId in $tenantActionIdList merge (te)-[:ACTION]->(action)";

        Map<String, Object> param = new HashMap<>();
        param.put("tenantActionIdList", tenantActionIdList);
        param.put("tenantId", tenantId);
        param.put("nameSpace", application);

        return new Cql().setCql(cql).setParams(param);

    }
    public static List<String> getTenantActionIdList(String application, String tenantId, Driver driver) {
        // Only nameSpace is checked here, not athena_namespace.
        String cql = "match (n:Action) where n.tenantId = $tenantId and n.nameSpace = $nameSpace return n.actionId as code";

        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        param.put("nameSpace", application);

        Iterable<Map<String, Object>> maps = new Neo4jManager(driver).ExecuteQuery(cql, param);

        List<String> actionIdList = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            actionIdList.add(String.valueOf(map.get("code")));
        }
        return actionIdList;
    }

}
