/*
 * Moves tenants between data versions in a Neo4j graph and keeps the Mongo "datamap" collections
 * in step. The two updateTenantVersion entry points do the following in order: set the tenant
 * nodes' version, store the major version as "N.x" in tenantConfig, drop the tenants' edges to
 * non-app nodes, link tenants to apps with :USE, and relink each tenant to the common and app
 * nodes of its version. switchProdDataVersion moves every tenant on the current production version
 * to a new version in one Neo4j transaction. Mongo writes are issued directly and stay applied
 * whatever happens to the graph statements.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.config.neo4j.Neo4jManager;
import com.drarenor.athena.athenadeployer.domain.Application;
import com.drarenor.athena.athenadeployer.domain.Cql;
import com.drarenor.athena.athenadeployer.neo4j.CqlMapper;
import com.drarenor.athena.athenadeployer.service.DataVersionService;
import com.drarenor.athena.athenadeployer.service.DeployerProgressService;
import com.drarenor.athena.athenadeployer.utils.DeployUtil;
import com.drarenor.athena.athenadeployer.utils.FileUtils;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.extern.log4j.Log4j2;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

/**
 * Spring service with no state of its own beyond the two injected beans, so calls for different
 * tenants share only the databases.
 */
@Log4j2
@Service
public class DataVersionServiceImpl implements DataVersionService {
    /**
     * Used only to reach the raw "datamap" database through its factory. The tenantConfig, project
     * and tenantProductRelation collections are read and written with driver Bson filters rather
     * than mapped entities.
     */
    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Supplies the current production version that switchProdDataVersion moves tenants away from.
     */
    @Autowired
    private DeployerProgressService deployerProgressService;

    /**
     * Runs each graph statement separately through ExecuteNoQuery, one after another, so a failure
     * partway leaves the earlier steps in place. Order matters: the version is set first because
     * the per-tenant relinking at the end compares node versions with te.version. getTenantId is a
     * collection of ids, matched with "in".
     */
    @Override
    public void updateTenantVersion(Application application) {
        //更新节点的version属性
        {
            log.info("update the version of tenantId:" + application.getTenantId() + " to" + application.getVersion());
            HashMap<String, Object> param = new HashMap<>();
            param.put("tenantId", application.getTenantId());
            param.put("version", application.getVersion());

            // "in $tenantId" updates every listed tenant with one statement; ids with no
            // TenantEntity node are simply not matched.
            Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (tenant:TenantEntity) where tenant.tenantId in $tenantId set tenant.version=$version", param);
        }

        //更新tenantConfig中的version属性
        {
            Bson filter = Filters.in("tenantId", application.getTenantId());
            // Only the major part is kept. split takes a regex, so the dot is escaped, since an
            // unescaped "." would match every character. For example, "2.3.1" splits into
            // ["2","3","1"] and becomes "2.x", while a version without dots such as "5" becomes
            // "5.x".
            Bson update = new Document("$set", new Document().append("version", application.getVersion().split("\\.")[0] + ".x"));
            mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("tenantConfig").updateMany(filter, update);
        }

        //删除租户与非app节点的旧关系
        {
            HashMap<String, Object> param2 = new HashMap<>();
            param2.put("tenantId", application.getTenantId());
            // Edges to AppEntity nodes survive, so existing :USE links are kept. Every other edge
            // of the tenant, in either direction, is removed before the version's edges are merged
            // again below.
            Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (tenant:TenantEntity)-[oldRelation]-(node) where tenant.tenantId in $tenantId and not any(label in labels(node) WHERE label in ['AppEntity']) delete oldRelation", param2);
        }

        //建立租户与app关联
        {
            HashMap<String, Object> param3 = new HashMap<>();
            param3.put("tenantId", application.getTenantId());
            param3.put("appCode", application.getApplicationCode());
            // Both match clauses take lists, so each listed tenant gets a :USE edge to each app
            // whose code is in the application's code list. merge keeps an existing edge single.
            Neo4jManager.getNeo4jManager().ExecuteNoQuery("match(t:TenantEntity) where t.tenantId in $tenantId match(app:AppEntity) where app.code in $appCode " +
                    " merge (t)-[:USE]->(app)", param3);
        }

        // Runs only after all the statements above, with one Neo4j transaction per tenant.
        application.getTenantId().forEach(this::updateTenantVersionRelation);
        log.info("更新" + application.getTenantId() + "的版本至" + application.getVersion() + "完成");
    }

    /**
     * Unlike the overload above, the graph steps here come from CqlMapper and run as two
     * transactions. The per-tenant work only collects statements, so all tenants' relinking
     * commits together.
     */
    @Override
    public void updateTenantVersion(String version, List<String> tenantIdList) {
        log.info("更新租户版本：租户:{},版本:{} ...", tenantIdList, version);

        List<Cql> cqlList = new ArrayList<>();

        //更新节点的version属性
        {
            cqlList.add(CqlMapper.updateTenantVersion(tenantIdList, version));
        }

        //更新tenantConfig中的version属性
        {
            Bson filter = Filters.in("tenantId", tenantIdList);
            // Same "N.x" derivation as the other overload; for example, "3.0.2" becomes "3.x".
            Bson update = new Document("$set", new Document().append("version", version.split("\\.")[0] + ".x"));
            mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("tenantConfig").updateMany(filter, update);
        }

        //删除租户与非app节点的旧关系
        {
            cqlList.add(CqlMapper.deleteTenantOldRelation(tenantIdList));
        }

        //建立租户与app关联
        {
            cqlList.add(CqlMapper.mergeTenantAppRelation(tenantIdList));
        }

        // The version update and the tenant-app links commit first, so the per-tenant reads below
        // see the new version and the new :USE edges.
        Neo4jManager.getNeo4jManager().ExecuteTransactionNoQuery(cqlList);
        // A fresh list, so statements that already committed are not sent again in the second
        // transaction.
        cqlList = new ArrayList<>();

        // Each call reads that tenant's apps and may insert Mongo documents at once. Only its
        // returned graph statements wait for the transaction below.
        for (String tenantId : tenantIdList) {
            cqlList.addAll(this.updateTenantVersionRelation2(tenantId));
        }

        // The relation changes for every tenant commit together. The Mongo tenantConfig update above
        // has already been applied regardless of the outcome.
        Neo4jManager.getNeo4jManager().ExecuteTransactionNoQuery(cqlList);

        log.info("更新租户版本完成：租户:{},版本:{} ...", tenantIdList, version);
    }

    /**
     * Returns the tenant's statements instead of executing them, unlike
     * updateTenantVersionRelation, which runs its own transaction. The list holds the common
     * action, task and activity links first, then the DeployUtil relations for each app the tenant
     * uses.
     */
    private List<Cql> updateTenantVersionRelation2(String tenantId) {
        log.info("更新{}关联的版本", tenantId);

        Cql cql = CqlMapper.queryTenantAppList(tenantId);
        // Reads the tenant's apps from the graph after the caller has committed the version update
        // and the new :USE edges, so both are seen here.
        List<Map<String, Object>> tenantUseAppList = Neo4jManager.getNeo4jManager().ExecuteQuery(cql.getCql(), cql.getParams());

        List<Cql> transactionCqlList = new ArrayList<>();

        // These merge statements run in the caller's second transaction, after the version update
        // has committed. The common nodes they match therefore follow the new tenant version.
        transactionCqlList.addAll(CqlMapper.mergeTenantAndCommonActionRelation(tenantId));
        transactionCqlList.add(CqlMapper.mergeTenantAndCommonTaskRelation(tenantId));
        transactionCqlList.add(CqlMapper.mergeTenantAndCommonActivityRelation(tenantId));

        // When an app row has no namespace, String.valueOf turns the missing value into the text
        // "null", and that text is passed on to both DeployUtil and the Mongo lookup.
        tenantUseAppList.forEach(tenantUseApp -> {
            List<Cql> cqlList = DeployUtil.createTenantNodeRelation(tenantId, String.valueOf(tenantUseApp.get("appNamespace")));

            transactionCqlList.addAll(cqlList);

            // Writes to Mongo right away, while the Neo4j statements are only queued. The version
            // used is the one read from the graph after the version update has committed.
            updateDTDTenantVersion(tenantId,String.valueOf(tenantUseApp.get("appNamespace")),String.valueOf(tenantUseApp.get("version")));
        });

        log.info("更新完成: 更新{}关联的版本", tenantId);
        return transactionCqlList;
    }

    /**
     * Makes sure the tenant has a tenantProductRelation entry of objectType "project" for each
     * project document of the given application and version. For example, if project holds codes A
     * and B for that pair and the tenant already has A, only B is inserted, and a second run
     * inserts nothing.
     */
    private void updateDTDTenantVersion(String tenantId,String application,String version){
        Bson projectFilter = Filters.and(Filters.eq("application", application), Filters.eq("version", version));
        FindIterable<org.bson.Document> projectDocuments = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("project").find(projectFilter);
        projectDocuments.forEach(projectDocument ->{

            Bson tenantProductRelationFilter = Filters.and(Filters.eq("tenantId", tenantId), Filters.eq("objectType", "project"), Filters.eq("objectCode", projectDocument.getString("code")));
            FindIterable<org.bson.Document> tenantProductRelationDocuments = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap")
                    .getCollection("tenantProductRelation").find(tenantProductRelationFilter);
            // A counter object is needed because the lambda cannot reassign a local variable. Only
            // whether the count is zero is used.
            AtomicInteger tenantProductRelationCount = new AtomicInteger();
            tenantProductRelationDocuments.forEach(tenantProductRelationDocument -> tenantProductRelationCount.getAndIncrement());
            if (tenantProductRelationCount.get() < 1) {
                org.bson.Document tenantProductRelation = new org.bson.Document();
                tenantProductRelation.put("tenantId", tenantId);
                tenantProductRelation.put("objectType", "project");
                tenantProductRelation.put("objectCode", projectDocument.getString("code"));
                mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("tenantProductRelation").insertOne(tenantProductRelation);
            }
        });
    }

    /**
     * Variant used by updateTenantVersion(Application). It builds the relink statements inline and
     * runs them in one transaction for this tenant, while Mongo project links are inserted as the
     * apps are walked.
     */
    private void updateTenantVersionRelation(String tenantId) {
        log.info("更新{}关联的版本", tenantId);

        // Read again for every tenant. When the file yields null, the association-tenant
        // statements are skipped.
        JSONArray ucTenantArray = FileUtils.readObjectFromFilePath("uc_tenant.json", JSONArray.class);

        Map<String, Object> param = new HashMap<>();
        param.put("tenantId", tenantId);
        // Like the method called for each tenant in the batched update, this sees the :USE edges
        // merged at line 71, because that statement has already executed.
        List<Map<String, Object>> tenantUseAppList = Neo4jManager.getNeo4jManager().ExecuteQuery("match (tenant:TenantEntity)-[:USE]-(app:AppEntity) where tenant.tenantId=$tenantId " +
                "return tenant.tenantId as tenantId,tenant.version as version," +
                "app.code as appCode,app.namespace as appNamespace", param);
        List<Cql> statementsAndParams = new ArrayList<>();

        // Common actions shared by all tenants have no tenantId; the next statement adds common
        // actions owned by this tenant. Both compare with te.version, so they depend on the
        // version set earlier by the caller.
        statementsAndParams.add(new Cql().setCql("match (te:TenantEntity{tenantId:$tenantId}) " +
                "match (commonAction:Action) where commonAction.nameSpace in['espCommon','common'] and commonAction.version=te.version and commonAction.tenantId is null merge (te)-[:ACTION]->(commonAction)").setParams(param));
        statementsAndParams.add(new Cql().setCql("match (te:TenantEntity{tenantId:$tenantId}) " +
                "match (commonAction:Action) where commonAction.nameSpace in['espCommon','common'] and commonAction.version=te.version and commonAction.tenantId=te.tenantId merge (te)-[:ACTION]->(commonAction)").setParams(param));

        if (ucTenantArray != null) {
            for (int i = 0; i < ucTenantArray.size(); i++) {
                JSONObject ucTenant = ucTenantArray.getJSONObject(i);
                // Entries without associationTenant are skipped. The statement links every listed
                // associated tenant, not only the tenant being processed, to common actions owned
                // by ucTenant. Because it uses merge, repeating it for the next tenant adds no
                // duplicate edges.
                if (ucTenant.get("associationTenant") != null) {
                    Object[] associationTenants = ucTenant.getJSONArray("associationTenant").toArray();
                    Map<String, Object> params = new HashMap<>();
                    params.put("associationTenant", associationTenants);
                    params.put("ucTenant", ucTenant.getString("ucTenant"));
                    statementsAndParams.add(new Cql().setCql("match (te:TenantEntity) where te.tenantId in $associationTenant " +
                            "match (action:Action) where action.nameSpace in['espCommon','common'] and action.version=te.version and action.tenantId=$ucTenant merge (te)-[:ACTION]->(action)").setParams(params));
                }
            }
        }

        // Common tasks and activities match only the 'common' namespace, while common actions
        // above also include 'espCommon'.
        statementsAndParams.add(new Cql().setCql("match (te:TenantEntity{tenantId:$tenantId}) " +
                "match (commonTask:Task) where commonTask.nameSpace ='common' and commonTask.version=te.version merge (te)-[:TASK]->(commonTask)").setParams(param));

        statementsAndParams.add(new Cql().setCql("match (te:TenantEntity{tenantId:$tenantId}) " +
                "match (commonActivity:Activity) where commonActivity.nameSpace ='common' and commonActivity.version=te.version merge (te)-[:ACTIVITY]->(commonActivity)").setParams(param));

        tenantUseAppList.forEach(tenantUseApp -> {
            List<Cql> cqlList = DeployUtil.createTenantNodeRelation(tenantId, String.valueOf(tenantUseApp.get("appNamespace")));
            for (Cql cql : cqlList) {
                statementsAndParams.add(cql);
            }

            // Uses the tenant version read from the graph, so the full version string on the
            // tenant node, not the "N.x" form, must equal project.version.
            Bson projectFilter = Filters.and(Filters.eq("application", tenantUseApp.get("appNamespace")), Filters.eq("version", tenantUseApp.get("version")));
            FindIterable<org.bson.Document> projectDocuments = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("project").find(projectFilter);
            projectDocuments.forEach(projectDocument ->{
                Bson tenantProductRelationFilter = Filters.and(Filters.eq("tenantId", tenantId), Filters.eq("objectType", "project"), Filters.eq("objectCode", projectDocument.getString("code")));
                FindIterable<org.bson.Document> tenantProductRelationDocuments = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap")
                        .getCollection("tenantProductRelation").find(tenantProductRelationFilter);
                AtomicInteger tenantProductRelationCount = new AtomicInteger();
                tenantProductRelationDocuments.forEach(tenantProductRelationDocument -> tenantProductRelationCount.getAndIncrement());
                if (tenantProductRelationCount.get() < 1) {
                    org.bson.Document tenantProductRelation = new org.bson.Document();
                    tenantProductRelation.put("tenantId", tenantId);
                    tenantProductRelation.put("objectType", "project");
                    tenantProductRelation.put("objectCode", projectDocument.getString("code"));
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("tenantProductRelation").insertOne(tenantProductRelation);
                }
            });
        });

        // All queued statements for this tenant commit together; the Mongo inserts above are
        // already done whatever the outcome.
        Neo4jManager.getNeo4jManager().ExecuteTransactionNoQuery(statementsAndParams);
        log.info("更新完成: 更新{}关联的版本", tenantId);
    }

    /**
     * Moves every tenant on the old production version to application.getVersion(). Link
     * statements use $newVersion directly, because te.version keeps the old value until the set
     * statement near the end of the same transaction. The list then runs in order: links to
     * new-version nodes, tenant version update, AppEntity version update, and finally deletion of
     * edges to old-version nodes.
     */
    @Override
    public void switchProdDataVersion(Application application) {
        log.info("更新" + application.getVersion() + "至正式版本");

        JSONArray ucTenantArray = FileUtils.readObjectFromFilePath("uc_tenant.json", JSONArray.class);
        // The old version drives every match below. If no tenant carries it, both queries return
        // no rows and only the version updates and deletion remain.
        String odlProdVersion = deployerProgressService.getProdVersion();

        Map<String, Object> param = new HashMap<>();
        param.put("version", odlProdVersion);

        List<Map<String, Object>> prodTenantList = Neo4jManager.getNeo4jManager().ExecuteQuery("match (tenant:TenantEntity) where tenant.version=$version return tenant.tenantId as tenantId",
                param);
        List<Cql> statementsAndParams = new ArrayList<>();
        prodTenantList.forEach(prodTenant -> {
            Map<String, Object> tenantParams = new HashMap<>();
            tenantParams.put("tenantId", prodTenant.get("tenantId"));
            tenantParams.put("newVersion", application.getVersion());

            statementsAndParams.add(new Cql().setCql("match (te:TenantEntity{tenantId:$tenantId}) " +
                    "match (commonAction:Action) where commonAction.nameSpace in['espCommon','common'] and commonAction.version=$newVersion and commonAction.tenantId is null merge (te)-[:ACTION]->(commonAction)").setParams(tenantParams));
            statementsAndParams.add(new Cql().setCql("match (te:TenantEntity{tenantId:$tenantId}) " +
                    "match (commonAction:Action) where commonAction.nameSpace in['espCommon','common'] and commonAction.version=$newVersion and commonAction.tenantId=te.tenantId merge (te)-[:ACTION]->(commonAction)").setParams(tenantParams));

            // This loop sits inside the per-tenant loop, so the same association statement is
            // queued once per production tenant; merge keeps the repeats from adding edges.
            if (ucTenantArray != null) {
                for (int i = 0; i < ucTenantArray.size(); i++) {
                    JSONObject ucTenant = ucTenantArray.getJSONObject(i);
                    if (ucTenant.get("associationTenant") != null) {
                        Object[] associationTenants = ucTenant.getJSONArray("associationTenant").toArray();
                        Map<String, Object> params = new HashMap<>();
                        params.put("associationTenant", associationTenants);
                        params.put("ucTenant", ucTenant.getString("ucTenant"));
                        params.put("newVersion", application.getVersion());
                        statementsAndParams.add(new Cql().setCql("match (te:TenantEntity) where te.tenantId in $associationTenant " +
                                "match (action:Action) where action.nameSpace in['espCommon','common'] and action.version=$newVersion and action.tenantId=$ucTenant merge (te)-[:ACTION]->(action)").setParams(params));
                    }
                }
            }

            statementsAndParams.add(new Cql().setCql("match (te:TenantEntity{tenantId:$tenantId}) " +
                    "match (commonTask:Task) where commonTask.nameSpace ='common' and commonTask.version=$newVersion merge (te)-[:TASK]->(commonTask)").setParams(tenantParams));

            statementsAndParams.add(new Cql().setCql("match (te:TenantEntity{tenantId:$tenantId}) " +
                    "match (commonActivity:Activity) where commonActivity.nameSpace ='common' and commonActivity.version=$newVersion merge (te)-[:ACTIVITY]->(commonActivity)").setParams(tenantParams));
        });

        // Returns one row per tenant-app :USE pair, so a tenant using three apps is handled three
        // times below, each time with a different nameSpace.
        List<Map<String, Object>> prodTenantUseAppList = Neo4jManager.getNeo4jManager().ExecuteQuery("match (tenant:TenantEntity)-[:USE]-(app:AppEntity) where tenant.version=$version " +
                "return tenant.tenantId as tenantId," +
                "app.code as appCode,app.namespace as appNamespace", param);
        prodTenantUseAppList.forEach(prodTenantUseApp -> {
            Map<String, Object> appParams = new HashMap<>();
            appParams.put("tenantId", prodTenantUseApp.get("tenantId"));
            appParams.put("nameSpace", prodTenantUseApp.get("appNamespace"));
            appParams.put("newVersion", application.getVersion());

            statementsAndParams.add(new Cql().setCql("match (te:TenantEntity{tenantId:$tenantId}) " +
                    "match(task:Task) where task.nameSpace = $nameSpace and task.version=$newVersion " +
                    "merge (te)-[:TASK]->(task)").setParams(appParams));

            // Activities with no inclusionTenant are linked to every tenant using the app. Those
            // with a list are linked by the next statement only to tenants named in it.
            statementsAndParams.add(new Cql().setCql("match (te:TenantEntity{tenantId:$tenantId}) " +
                    "match(activity:Activity) where activity.nameSpace = $nameSpace and activity.version=$newVersion and activity.inclusionTenant is null merge (te)-[:ACTIVITY]->(activity)").setParams(appParams));

            statementsAndParams.add(new Cql().setCql("match (te:TenantEntity{tenantId:$tenantId}) " +
                    "match(activity:Activity) where activity.nameSpace = $nameSpace and activity.version=$newVersion"
                    + " and activity.inclusionTenant is not null and te.tenantId in activity.inclusionTenant merge (te)-[:ACTIVITY]->(activity)").setParams(appParams));

            //配置关联租户的用户中心
            if (ucTenantArray != null) {
                for (int i = 0; i < ucTenantArray.size(); i++) {
                    JSONObject ucTenant = ucTenantArray.getJSONObject(i);
                    if (ucTenant.get("associationTenant") != null) {
                        // Applies only when this row's tenant is the entry's ucTenant. Its
                        // associated tenants then get this namespace's restricted activities that
                        // list ucTenant in inclusionTenant; the associated tenants themselves need
                        // not be listed.
                        if (ucTenant.getString("ucTenant").equals(prodTenantUseApp.get("tenantId"))) {
                            Object[] associationTenants = ucTenant.getJSONArray("associationTenant").toArray();
                            Map<String, Object> params = new HashMap<>();
                            params.put("nameSpace", prodTenantUseApp.get("appNamespace"));
                            params.put("associationTenant", associationTenants);
                            params.put("ucTenant", ucTenant.getString("ucTenant"));
                            params.put("newVersion", application.getVersion());
                            statementsAndParams.add(new Cql().setCql("match(te:TenantEntity) where te.tenantId in $associationTenant " +
                                    "match(activity:Activity) where activity.nameSpace=$nameSpace and activity.version=$newVersion"
                                    + " and activity.inclusionTenant is not null and $ucTenant in activity.inclusionTenant merge (te)-[:ACTIVITY]->(activity)").setParams(params));
                        }
                    }
                }
            }

            statementsAndParams.add(new Cql().setCql("match (te:TenantEntity{tenantId:$tenantId}) " +
                    "match(me:Mechanism) where me.nameSpace = $nameSpace and me.version=$newVersion " +
                    "merge (te)-[:MECHANISM]->(me)").setParams(appParams));
            statementsAndParams.add(new Cql().setCql("match (te:TenantEntity{tenantId:$tenantId}) " +
                    "match(action:Action) where action.nameSpace = $nameSpace and action.version=$newVersion " +
                    "merge (te)-[:ACTION]->(action)").setParams(appParams));

            // Unlike the relink methods, the project version here is the new version rather than
            // the tenant node's, since the node still holds the old version when this runs.
            Bson projectFilter = Filters.and(Filters.eq("application", prodTenantUseApp.get("appNamespace")), Filters.eq("version", application.getVersion()));
            FindIterable<org.bson.Document> projectDocuments = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("project").find(projectFilter);
            projectDocuments.forEach(projectDocument ->{
                Bson tenantProductRelationFilter = Filters.and(Filters.eq("tenantId", prodTenantUseApp.get("tenantId")), Filters.eq("objectType", "project"), Filters.eq("objectCode", projectDocument.getString("code")));
                FindIterable<org.bson.Document> tenantProductRelationDocuments = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap")
                        .getCollection("tenantProductRelation").find(tenantProductRelationFilter);
                AtomicInteger tenantProductRelationCount = new AtomicInteger();
                tenantProductRelationDocuments.forEach(tenantProductRelationDocument -> tenantProductRelationCount.getAndIncrement());
                if (tenantProductRelationCount.get() < 1) {
                    org.bson.Document tenantProductRelation = new org.bson.Document();
                    tenantProductRelation.put("tenantId", prodTenantUseApp.get("tenantId"));
                    tenantProductRelation.put("objectType", "project");
                    tenantProductRelation.put("objectCode", projectDocument.getString("code"));
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("tenantProductRelation").insertOne(tenantProductRelation);
                }
            });
        });

        //更新节点的version属性
        Map<String, Object> param2 = new HashMap<>();
        param2.put("version", odlProdVersion);
        param2.put("newVersion", application.getVersion());

        // Queued after all link statements, so by the time it runs in the transaction those
        // statements have already matched by tenantId and $newVersion.
        statementsAndParams.add(new Cql().setCql("match (tenant:TenantEntity) where tenant.version=$version set tenant.version=$newVersion").setParams(param2));

        //更新tenantConfig中的version属性
        Bson filter = Filters.in("version", odlProdVersion, String.valueOf(odlProdVersion).split("\\.")[0] + ".x");
        Bson update = new Document("$set", new Document().append("version", application.getVersion().split("\\.")[0] + ".x"));
        mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("tenantConfig").updateMany(filter, update);
        // Runs before the deletion below, so apps that were on the old version no longer match
        // node.version=$version and their :USE edges are kept.
        statementsAndParams.add(new Cql().setCql("match (app:AppEntity) where app.version=$version set app.version=$newVersion").setParams(param2));
        // Uses param, whose only entry is the old version. It deletes each tenant edge, in either
        // direction, to any node still on the old version, after the new-version edges were merged
        // earlier in the same transaction.
        statementsAndParams.add(new Cql().setCql("match (tenant:TenantEntity)-[relation]-(node) where node.version=$version delete relation").setParams(param));
        // Every queued statement for all production tenants commits or fails as one unit; the
        // Mongo inserts and tenantConfig update above are already applied.
        Neo4jManager.getNeo4jManager().ExecuteTransactionNoQuery(statementsAndParams);
        log.info("更新" + application.getVersion() + "至正式版本完成");
    }
}
