/*
 * Builds parameterized Cypher statements, wrapped in Cql objects, that set tenant versions and
 * link TenantEntity nodes to apps, Actions, Tasks, Activities, MonitorRules and Mechanisms with
 * MERGE, so rerunning a statement adds no duplicate relationships. Most builders only return
 * statements for the caller to run. The exclude-tenant builders first run a lookup through
 * Neo4jManager to collect the identifiers of the tenant's own nodes, then place that list in the
 * returned statement's parameters, so the exclusion reflects the graph at build time, not at run
 * time. Several builders return two statements: one for nodes without an inclusionTenant
 * restriction and one for nodes whose restriction lists this tenant.
 */
package com.drarenor.athena.athenadeployer.neo4j;

import com.drarenor.athena.athenadeployer.config.neo4j.Neo4jManager;
import com.drarenor.athena.athenadeployer.domain.Cql;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CqlMapper {


    /**
     * 更新tenant版本
     *
     * @param tenantIdList
     * @param version
     */
    public static Cql updateTenantVersion(List<String> tenantIdList, String version) {
        // The list is bound to $tenantId and tested with IN, so one statement updates every listed
        // tenant; an empty list matches nothing.
        String cql = "match (tenant:TenantEntity) where tenant.tenantId in $tenantId set tenant.version = $version";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantIdList);
        param.put("version", version);
        return new Cql().setCql(cql).setParams(param);
    }

    /**
     * 删除租户原来的关系（跳过与app的关系）
     *
     * @param tenantIdList
     */
    public static Cql deleteTenantOldRelation(List<String> tenantIdList) {
        // Deletes every relationship, in either direction, between the listed tenants and any node
        // that lacks the AppEntity label, so links to apps survive while links of every other kind
        // are removed.
        String cql = "match (tenant:TenantEntity)-[oldRelation]-(node) where tenant.tenantId in $tenantId and not any(label in labels(node) WHERE label in ['AppEntity']) delete oldRelation";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantIdList);
        return new Cql().setCql(cql).setParams(param);
    }

    /**
     * 创建当前租户与各个app的关系
     *
     * @param tenantIdList
     */
    public static Cql mergeTenantAppRelation(List<String> tenantIdList) {
        // Links each listed tenant to every AppEntity in the graph, not to a chosen subset;
        // existing USE links are left as they are.
        String cql = "match(t:TenantEntity) where t.tenantId in $tenantId match(app:AppEntity) merge (t)-[:USE]->(app)";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantIdList);
        return new Cql().setCql(cql).setParams(param);
    }

    /**
     * 查询当前租户关联的app
     *
     * @param tenantId
     */
    public static Cql queryTenantAppList(String tenantId) {
        // Returns one row per linked app, with the tenant id and version repeated on each row; a
        // tenant with no USE link yields no rows, so its version is not returned either.
        String cql = "match (tenant:TenantEntity)-[:USE]-(app:AppEntity) where tenant.tenantId=$tenantId return tenant.tenantId as tenantId,tenant.version as version,app.code as appCode,app.namespace as appNamespace";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        return new Cql().setCql(cql).setParams(param);
    }

    /**
     * 创建当前租户与通用解决方案Action的关系
     *
     * @param tenantId
     */
    public static List<Cql> mergeTenantAndCommonActionRelation(String tenantId) {
        // Both statements require the Action version to equal the tenant's version at run time, so
        // a version set by updateTenantVersion must already be in place when they run. This first
        // one links common Actions owned by no tenant.
        String cqlStr1 = "match (te:TenantEntity{tenantId:$tenantId}) match (commonAction:Action) where commonAction.nameSpace in['espCommon','common'] and commonAction.version=te.version and commonAction.tenantId is null merge (te)-[:ACTION]->(commonAction)";
        // Links the common Actions owned by this tenant itself, which the first statement's null
        // tenantId test leaves out.
        String cqlStr2 = "match (te:TenantEntity{tenantId:$tenantId}) match (commonAction:Action) where commonAction.nameSpace in['espCommon','common'] and commonAction.version=te.version and commonAction.tenantId=te.tenantId merge (te)-[:ACTION]->(commonAction)";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        // The same param map is passed to both statements.
        Cql cql1 = new Cql().setCql(cqlStr1).setParams(param);
        Cql cql2 = new Cql().setCql(cqlStr2).setParams(param);
        return Lists.newArrayList(cql1, cql2);
    }

    /**
     * 创建当前租户与通用解决方案task的关系
     *
     * @param tenantId
     */
    public static Cql mergeTenantAndCommonTaskRelation(String tenantId) {
        // Unlike the Action variant, the Task's tenantId is not tested, so every common Task at
        // the tenant's version is linked whoever owns it.
        String cql = "match (te:TenantEntity{tenantId:$tenantId}) match (commonTask:Task) where commonTask.nameSpace ='common' and commonTask.version=te.version merge (te)-[:TASK]->(commonTask)";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        return new Cql().setCql(cql).setParams(param);
    }

    /**
     * 创建当前租户与通用解决activity的关系
     *
     * @param tenantId
     */
    public static Cql mergeTenantAndCommonActivityRelation(String tenantId) {
        // As with Tasks, only namespace and version are compared; the Activity's tenantId and
        // inclusionTenant are not checked here.
        String cql = "match (te:TenantEntity{tenantId:$tenantId}) match (commonActivity:Activity) where commonActivity.nameSpace ='common' and commonActivity.version=te.version merge (te)-[:ACTIVITY]->(commonActivity)";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        return new Cql().setCql(cql).setParams(param);
    }

    /**
     * 创建当前租户与该应用系统task的关系（排除租户自定义task)
     *
     * @param application
     */
    public static Cql mergeTenantAndTaskExcludeTenantTask(String application, String tenantId) {
        // The lookup runs now, so the returned statement excludes the codes of the Tasks this
        // tenant owns at build time.
        List<String> tenantTaskCodeList = getTenantTaskCodeList(application, tenantId);
        // Exclusion is by code, so no Task with a listed code is linked, including the tenant's
        // own; e.g. tenant owns T1, so shared T1 stays unlinked while T2 is merged. With an empty
        // list the NOT IN test passes for every Task in the namespace at the tenant's version.
        String cql = "match (te:TenantEntity{tenantId:$tenantId}) match(task:Task) where task.nameSpace = $nameSpace and task.version=te.version and not task.code in $tenantTaskCodeList merge (te)-[:TASK]->(task)";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantTaskCodeList", tenantTaskCodeList);
        param.put("tenantId", tenantId);
        param.put("nameSpace", application);
        return new Cql().setCql(cql).setParams(param);
    }

    /**
     * 根据租户以及application 查询租户自定义task的code
     *
     * @param application
     */
    public static List<String> getTenantTaskCodeList(String application, String tenantId) {
        // Runs immediately instead of returning a Cql; String.valueOf turns a missing code into
        // the text "null" instead of skipping the row.
        String cql = "match (n:Task) where n.tenantId = $tenantId and n.nameSpace = $application return n.code as code";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        param.put("application", application);
        List<Map<String, Object>> maps = Neo4jManager.getNeo4jManager().ExecuteQuery(cql, param);
        List<String> taskCodeList = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            taskCodeList.add(String.valueOf(map.get("code")));
        }
        return taskCodeList;
    }

    /**
     * 创建当前租户与该应用系统activity的关系（排除租户自定义activity)
     *
     * @param application
     */
    public static List<Cql> mergeTenantAndActivityExcludeTenantActivity(String application, String tenantId) {
        // The first statement covers Activities open to every tenant (inclusionTenant null); the
        // second covers those whose inclusionTenant list contains this tenant, so restricted
        // Activities reach only the tenants they list.
        List<String> tenantActivityCodeList = getTenantActivityCodeList(application, tenantId);
        String cqlStr1 = "match (te:TenantEntity{tenantId:$tenantId}) match(activity:Activity) where activity.nameSpace = $nameSpace and activity.version=te.version and activity.inclusionTenant is null and not activity.code in $tenantActivityCodeList merge (te)-[:ACTIVITY]->(activity)";
        String cqlStr2 = "match (te:TenantEntity{tenantId:$tenantId}) match(activity:Activity) where activity.nameSpace = $nameSpace and activity.version=te.version and activity.inclusionTenant is not null and te.tenantId in activity.inclusionTenant and not activity.code in $tenantActivityCodeList merge (te)-[:ACTIVITY]->(activity)";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantActivityCodeList", tenantActivityCodeList);
        param.put("tenantId", tenantId);
        param.put("nameSpace", application);
        Cql cql1 = new Cql().setCql(cqlStr1).setParams(param);
        Cql cql2 = new Cql().setCql(cqlStr2).setParams(param);
        return Lists.newArrayList(cql1, cql2);
    }

    /**
     * 根据租户以及application 查询租户自定义activity的code
     *
     * @param application
     * @param tenantId
     */
    private static List<String> getTenantActivityCodeList(String application, String tenantId) {
        // Same lookup shape as the Task one, but the namespace is bound as $nameSpace.
        String cql = "match (n:Activity) where n.tenantId = $tenantId and n.nameSpace = $nameSpace return n.code as code";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        param.put("nameSpace", application);
        Iterable<Map<String, Object>> maps = Neo4jManager.getNeo4jManager().ExecuteQuery(cql, param);
        List<String> activityCodeList = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            activityCodeList.add(String.valueOf(map.get("code")));
        }
        return activityCodeList;
    }

    /**
     * 创建当前租户与该应用系统monitorRule的关系（排除租户自定义monitorRule)
     *
     * @param application
     */
    public static List<Cql> mergeTenantAndActivityExcludeTenantMonitorRule(String application, String tenantId) {
        // Rules are matched by athena_namespace only and versions are not compared, unlike Tasks
        // and Activities. They are linked with USE, the same type used for apps, while
        // deleteTenantOldRelation spares only nodes carrying the AppEntity label.
        List<String> tenantMonitorRuleCodeList = getTenantMonitorRuleCodeList(application, tenantId);
        String cqlStr1 = "match(t:TenantEntity) where t.tenantId=$tenantId match(monitorRule:MonitorRule) where monitorRule.athena_namespace=$applicationCode and monitorRule.inclusionTenant is null and not monitorRule.code in $tenantMonitorRuleCodeList merge (t)-[:USE]->(monitorRule)";
        String cqlStr2 = "match(t:TenantEntity) where t.tenantId=$tenantId match(monitorRule:MonitorRule) where monitorRule.athena_namespace=$applicationCode and monitorRule.inclusionTenant is not null and t.tenantId in monitorRule.inclusionTenant and not monitorRule.code in $tenantMonitorRuleCodeList merge (t)-[:USE]->(monitorRule)";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantMonitorRuleCodeList", tenantMonitorRuleCodeList);
        param.put("tenantId", tenantId);
        param.put("applicationCode", application);
        Cql cql1 = new Cql().setCql(cqlStr1).setParams(param);
        Cql cql2 = new Cql().setCql(cqlStr2).setParams(param);
        return Lists.newArrayList(cql1, cql2);
    }

    /**
     * 根据租户以及application 查询租户自定义monitorRule的code
     *
     * @param application
     * @param tenantId
     */
    private static List<String> getTenantMonitorRuleCodeList(String application, String tenantId) {
        // Accepts either nameSpace or athena_namespace, so a tenant rule recorded under either
        // property still excludes shared rules with the same code from the merge, which itself
        // tests only athena_namespace.
        String cql = "match (n:MonitorRule) where n.tenantId = $tenantId and (n.nameSpace = $nameSpace or n.athena_namespace = $nameSpace) return n.code as code";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        param.put("nameSpace", application);
        Iterable<Map<String, Object>> maps = Neo4jManager.getNeo4jManager().ExecuteQuery(cql, param);
        List<String> activityCodeList = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            activityCodeList.add(String.valueOf(map.get("code")));
        }
        return activityCodeList;
    }

    /**
     * 创建当前租户与该应用系统mechanism的关系（排除租户自定义mechanism)
     *
     * @param application
     */
    public static Cql mergeTenantAndMechanismExcludeTenantMechanism(String application, String tenantId) {
        // Mechanisms are excluded by their key property rather than by code.
        List<String> tenantMechanismKeyList = getTenantMechanismKeyList(application, tenantId);
        String cql = "match (te:TenantEntity{tenantId:$tenantId}) match(me:Mechanism) where me.nameSpace = $nameSpace and me.version=te.version and not me.key in $tenantMechanismKeyList merge (te)-[:MECHANISM]->(me)";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantMechanismKeyList", tenantMechanismKeyList);
        param.put("tenantId", tenantId);
        param.put("nameSpace", application);
        return new Cql().setCql(cql).setParams(param);
    }

    /**
     * 根据租户以及application 查询Mechanism的key
     *
     * @param application
     * @param tenantId
     */
    public static List<String> getTenantMechanismKeyList(String application, String tenantId) {
        // key is aliased as code so the loop reads the same column name as the other lookups.
        String cql = "match (n:Mechanism) where n.tenantId = $tenantId and n.nameSpace = $application return n.key as code";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        param.put("application", application);
        Iterable<Map<String, Object>> maps = Neo4jManager.getNeo4jManager().ExecuteQuery(cql, param);
        List<String> mechanismCodeList = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            mechanismCodeList.add(String.valueOf(map.get("code")));
        }
        return mechanismCodeList;
    }

    /**
     * 创建当前租户与该应用系统Action的关系（排除租户自定义Action)
     *
     * @param application
     */
    public static Cql mergeTenantAndActionExcludeTenantAction(String application, String tenantId) {
        // Actions are excluded by actionId rather than by code; with an empty list every Action in
        // the namespace at the tenant's version is linked.
        List<String> tenantActionIdList = getTenantActionIdList(application, tenantId);
        String cql = "match (te:TenantEntity{tenantId:$tenantId}) match(action:Action) where action.nameSpace = $nameSpace and action.version=te.version and not action.actionId in $tenantActionIdList merge (te)-[:ACTION]->(action)";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantActionIdList", tenantActionIdList);
        param.put("tenantId", tenantId);
        param.put("nameSpace", application);
        return new Cql().setCql(cql).setParams(param);
    }

    /**
     * 根据租户以及application 查询Action的actionId
     *
     * @param application
     * @param tenantId
     */
    public static List<String> getTenantActionIdList(String application, String tenantId) {
        // actionId is aliased as code, matching the column read in the loop below.
        String cql = "match (n:Action) where n.tenantId = $tenantId and n.nameSpace = $nameSpace return n.actionId as code";
        HashMap<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        param.put("nameSpace", application);
        Iterable<Map<String, Object>> maps = Neo4jManager.getNeo4jManager().ExecuteQuery(cql, param);
        List<String> actionIdList = new ArrayList<>();
        for (Map<String, Object> map : maps) {
            actionIdList.add(String.valueOf(map.get("code")));
        }
        return actionIdList;
    }
}
