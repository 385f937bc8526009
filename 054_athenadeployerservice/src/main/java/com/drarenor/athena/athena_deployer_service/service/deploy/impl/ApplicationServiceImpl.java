/*
 * Copies and switches version-tagged application data held in Neo4j and MongoDB. copy duplicates
 * an application's old-version nodes and their internal relationships as new-version nodes. It
 * does this on the primary driver and, when present, the second driver, then duplicates the
 * matching Mongo documents and records a copied flag. If anything fails, revert deletes the
 * new-version data. The update-version builders change Mongo at once through MongoHelper and
 * return Cypher that deletes new-version nodes before relabelling old-version, tenant and app
 * nodes. The relation methods stamp versions onto Relation objects and turn each one into a
 * parameterized merge statement with backtick-quoted names.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.config.neo4j.Neo4jManager;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.Cql;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.FromNode;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.Relation;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.ToNode;
import com.drarenor.athena.athena_deployer_service.domain.param.ApplicationCopyParam;
import com.drarenor.athena.athena_deployer_service.domain.param.CreateApplicationRelationParam;
import com.drarenor.athena.athena_deployer_service.domain.param.UpdateVersionParam;
import com.drarenor.athena.athena_deployer_service.service.deploy.ApplicationService;
import com.drarenor.athena.athena_deployer_service.service.deploy.TenantService;
import com.drarenor.athena.athena_deployer_service.util.MongoHelper;
import com.drarenor.athena.athena_deployer_service.util.Neo4jMultipleUtil;
import com.drarenor.athena.base.BusinessException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.text.StringEscapeUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.neo4j.driver.Driver;
import org.neo4j.driver.internal.InternalNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ApplicationServiceImpl implements ApplicationService {


    private static ConcurrentHashMap<String, ReentrantLock> LOCK_MAP = new ConcurrentHashMap<>();

    @Autowired
    private Driver driver1;

    /**
     * Optional second Neo4j driver, null when no bean named domain2Driver exists; copy and revert
     * check it before use, while updateVersion and createApplication2CommonRelation put it into
     * the driver array as it is.
     */
    @Autowired(required = false)
    @Qualifier("domain2Driver")
    private Driver driver2;

    @Autowired
    private MongoTemplate mongoTemplate;


    @Autowired
    private MongoHelper mongoHelper;

    @Autowired
    private TenantService tenantService;

    /**
     * Neo4j is copied before Mongo, and the copied flag is written only after both succeed. Any
     * exception triggers revert, sets copied to false and rethrows as BusinessException, so
     * callers see only the generic message and the cause goes to the log.
     */
    @Override
    public void copy(ApplicationCopyParam applicationCopyParam) {
        long startTime = System.currentTimeMillis();
        String application = applicationCopyParam.getApplication();
        String oldVersion = applicationCopyParam.getOldVersion();
        String newVersion = applicationCopyParam.getNewVersion();
        List<JSONObject> publishDbMongoData = applicationCopyParam.getPublishDbMongoData();

        try {
            log.info("{}应用切版-开始复制{}版本数据至{}版本......", application, oldVersion, newVersion);
            Neo4jManager neo4jManager1 = new Neo4jManager(driver1);
            // Each driver gets its own Neo4jManager and a full, independent copy, so node ids
            // mapped for one database are never reused for the other.
            copyNeo4jData(application, oldVersion, newVersion, neo4jManager1);

            if (driver2 != null) {
                Neo4jManager neo4jManager2 = new Neo4jManager(driver2);
                copyNeo4jData(application, oldVersion, newVersion, neo4jManager2);
            }
            long neoT = System.currentTimeMillis();
            log.info("{}应用切版-进入复制应用到复制完neo4j数据的耗时："+(neoT -startTime), application);
            copyMongoData(application, oldVersion, newVersion, publishDbMongoData);

            Update update = new Update();
            update.set("copied",true);
            // Upsert keyed on the application field, so a missing application document is created
            // holding only the flag.
            this.mongoTemplate.upsert(new Query(Criteria.where("application").is(application)), update, "application");

            long mongoT = System.currentTimeMillis();
            log.info("{}应用切版-复制完mongo数据的耗时："+(mongoT -neoT), application);
            log.info("{}应用切版-复制完成", application);
        } catch (Exception e) {
            log.error("{}应用切版-" + newVersion + "版本数据复制失败", application, e);
            // revert deletes by newVersion and application, so data already tagged newVersion
            // before this call is removed too, not only what this call inserted.
            revert(application, newVersion, publishDbMongoData);
            Update update = new Update();
            update.set("copied",false);
            this.mongoTemplate.upsert(new Query(Criteria.where("application").is(application)), update, "application");
            throw new BusinessException("Failed to copy old version data!");
        }
    }

    /**
     * The Mongo part of the switch has already happened inside getUpdateAppDataVersionCqlList;
     * only the Cypher list is run here, as one batch across both drivers.
     */
    @Override
    public void updateVersion(UpdateVersionParam updateVersionParam) {
        List<Cql> cqlList = getUpdateAppDataVersionCqlList(updateVersionParam);
        Neo4jMultipleUtil.executeCqlTrans(cqlList, new Driver[]{this.driver1, this.driver2});
    }

    /**
     * Despite returning only statements, this still rewrites Mongo versions as a side effect, so
     * Mongo changes even if the caller never runs the returned Cypher.
     */
    @Override
    public List<Cql> getUpdateVersionCqlList(UpdateVersionParam updateVersionParam) {
        List<Cql> cqlList = getUpdateAppDataVersionCqlList(updateVersionParam);

        return cqlList;
    }

    /**
     * Builds the single-application switch. Old-version data is renamed to newVersion after
     * existing newVersion data is removed, first in Mongo right now and then in the returned
     * Cypher.
     */
    private List<Cql> getUpdateAppDataVersionCqlList(UpdateVersionParam updateVersionParam) {
        String application = updateVersionParam.getApplication();
        String oldVersion = updateVersionParam.getOldVersion();
        String newVersion = updateVersionParam.getNewVersion();
        List<String> tenantIdList = updateVersionParam.getTenantIdList();

        List<JSONObject> publishDbMongoData = updateVersionParam.getPublishDbMongoData();
        //更新mongo中的版本号
        Bson filter = Filters.and(
                Filters.eq("version", oldVersion),
                Filters.or(
                        Filters.eq("application", application),
                        Filters.eq("athena_namespace", application)
                ),
                Filters.or(
                        Filters.eq("tenantId",null),
                        Filters.eq("tenantId","SYSTEM"),
                        Filters.and(
                                Filters.ne("tenantId",null),
                                Filters.ne("tenantId","SYSTEM"),
                                Filters.eq("athena_publishType","individualCase")
                        )
                )
        );
        // Same scope rule as the old-version filter and copyMongoData: a document counts if its
        // tenantId is missing, null or SYSTEM. A tenant-specific document counts only when its
        // athena_publishType is individualCase.
        Bson deleteFilter = Filters.and(
                Filters.eq("version", newVersion),
                Filters.or(
                        Filters.eq("application", application),
                        Filters.eq("athena_namespace", application)
                ),
                Filters.or(
                        Filters.eq("tenantId",null),
                        Filters.eq("tenantId","SYSTEM"),
                        Filters.and(
                                Filters.ne("tenantId",null),
                                Filters.ne("tenantId","SYSTEM"),
                                Filters.eq("athena_publishType","individualCase")
                        )
                )
        );
        Bson update = new Document("$set", new Document().append("version", newVersion));
        // Mongo is modified here, during statement building, and is not tied to whether the Neo4j
        // statements later succeed.
        mongoHelper.deleteAndUpdate(publishDbMongoData, filter, deleteFilter, update);

        List<Cql> cqlList = new ArrayList<>();
        // One map instance is shared by all four statements, so tenantIdList, which is added
        // further down, is visible to every Cql.
        HashMap<String, Object> param = new HashMap<>();
        param.put("oldVersion", oldVersion);
        param.put("newVersion", newVersion);
        param.put("application", application);
        //删除newversion版本的数据
        Cql deleteCql = new Cql();
        // Must run before updateCql. In the reverse order the freshly renamed nodes would also
        // match version = $newVersion and be deleted, leaving the application empty.
        deleteCql.setCql("match (node) where node.version = $newVersion and node.athena_namespace = $application detach delete node");
        deleteCql.setParams(param);
        //更新oldVersion数据的版本至newVersion
        Cql updateCql = new Cql();
        updateCql.setCql("match (node) where node.version = $oldVersion and node.athena_namespace = $application set node.version=$newVersion");
        updateCql.setParams(param);
        //更新tenant节点版本至newVersion
        Cql updateTenantCql = new Cql();
        param.put("tenantIdList", tenantIdList);
        // Tenant nodes are matched by tenantId alone, not by application. The <> guard skips nodes
        // already at newVersion.
        updateTenantCql.setCql("match (n:TenantEntity) where n.tenantId in $tenantIdList and n.version<>$newVersion set n.version=$newVersion");
        updateTenantCql.setParams(param);

        cqlList.add(deleteCql);
        cqlList.add(updateCql);
        cqlList.add(updateTenantCql);
        //更新APP节点版本至newVersion
        Cql updateAppCql = new Cql();
        // AppEntity nodes are found by code equal to the application name rather than by
        // athena_namespace.
        updateAppCql.setCql("match (n:AppEntity) where n.code = $application and n.version<>$newVersion set n.version=$newVersion");
        updateAppCql.setParams(param);
        cqlList.add(updateAppCql);
        return cqlList;
    }


    /**
     * Multi-application variant: scope is athena_namespace in applicationList only, with no
     * application-field or tenant clause in the Mongo filters. Mongo is still rewritten at call
     * time.
     */
    private List<Cql> getUpdateAppListDataVersionCqlList(UpdateVersionParam updateVersionParam) {
        List<String> applicationList = updateVersionParam.getApplicationList();
        String oldVersion = updateVersionParam.getOldVersion();
        String newVersion = updateVersionParam.getNewVersion();
        List<String> tenantIdList = updateVersionParam.getTenantIdList();

        List<JSONObject> publishDbMongoData = updateVersionParam.getPublishDbMongoData();
        //更新mongo中的版本号
        Bson filter = Filters.and(
                Filters.eq("version", oldVersion),
                Filters.in("athena_namespace", applicationList)
        );
        Bson deleteFilter = Filters.and(
                Filters.eq("version", newVersion),
                Filters.in("athena_namespace", applicationList)
        );
        Bson update = new Document("$set", new Document().append("version", newVersion));
        mongoHelper.deleteAndUpdate(publishDbMongoData, filter, deleteFilter, update);

        List<Cql> cqlList = new ArrayList<>();
        HashMap<String, Object> param = new HashMap<>();
        param.put("oldVersion", oldVersion);
        param.put("newVersion", newVersion);
        param.put("applicationList", applicationList);

        //更新oldVersion数据的版本至newVersion
        Cql updateCql = new Cql();
        updateCql.setCql("match (node) where node.version = $oldVersion and node.athena_namespace in $applicationList set node.version=$newVersion");
        updateCql.setParams(param);
        //删除newversion版本的数据
        Cql deleteCql = new Cql();
        deleteCql.setCql("match (node) where node.version = $newVersion and node.athena_namespace in $applicationList detach delete node");
        deleteCql.setParams(param);
        //更新tenant
        Cql updateTenantCql = new Cql();
        param.put("tenantIdList", tenantIdList);
        // Unlike the single-application version, there is no <> guard, so matching tenants are set
        // even when already at newVersion.
        updateTenantCql.setCql("match (n:TenantEntity) where n.tenantId in $tenantIdList set n.version=$newVersion");
        updateTenantCql.setParams(param);
        //更新app节点版本至newVersion
        Cql updateAppCql = new Cql();
        updateAppCql.setCql("match (n:AppEntity) where n.code in $applicationList set n.version=$newVersion");
        updateAppCql.setParams(param);

        // Added in delete-then-update order, as in the single-application builder, so renamed
        // nodes are not caught by the delete.
        cqlList.add(deleteCql);
        cqlList.add(updateCql);
        cqlList.add(updateTenantCql);
        cqlList.add(updateAppCql);
        return cqlList;
    }

    /**
     * A null or empty relation list returns without touching Neo4j. Otherwise every Relation
     * passed in is modified in place, with its from side stamped with the application version and
     * its to side with the common version, before the merge statements are built and run.
     */
    @Override
    public void createApplication2CommonRelation(CreateApplicationRelationParam createApplicationRelationParam) {
        String applicationVersion = createApplicationRelationParam.getApplicationVersion();
        String commonVersion = createApplicationRelationParam.getCommonVersion();
        JSONObject neo4jNodeKeyJson = createApplicationRelationParam.getNeo4jNodeKeyJson();
        List<Relation> relationList = createApplicationRelationParam.getRelationList();
        if (CollUtil.isEmpty(relationList)) {
            return;
        }
        relationList.stream().forEach(relation -> {
            relation.setFromNodeVersion(applicationVersion);
            relation.setToNodeVersion(commonVersion);
        });
        List<Cql> cqlList = getNodeRelationCql(neo4jNodeKeyJson, relationList);
        Neo4jMultipleUtil.executeCqlTrans(cqlList, new Driver[]{this.driver1, this.driver2});
    }

    /**
     * Same stamping as createApplication2CommonRelation, but the statements are returned instead
     * of executed. An empty or null list yields a new empty list.
     */
    @Override
    public List<Cql> getCqlByRelation(CreateApplicationRelationParam createApplicationRelationParam) {
        String applicationVersion = createApplicationRelationParam.getApplicationVersion();
        String commonVersion = createApplicationRelationParam.getCommonVersion();
        JSONObject neo4jNodeKeyJson = createApplicationRelationParam.getNeo4jNodeKeyJson();
        List<Relation> relationList = createApplicationRelationParam.getRelationList();
        if (CollUtil.isEmpty(relationList)){
            return new ArrayList<>();
        }
        relationList.stream().forEach(relation -> {
            relation.setFromNodeVersion(applicationVersion);
            relation.setToNodeVersion(commonVersion);
        });
        List<Cql> cqlList = getNodeRelationCql(neo4jNodeKeyJson, relationList);
        return cqlList;
    }

    /**
     * Appends key:value, pairs to a Cypher map literal under construction. Each pair ends with a
     * comma, and the caller closes the map with its own final properties. version and oldNodeId
     * are skipped because copyNeo4jData writes them itself.
     */
    @Override
    public void combineNodeProperties(Map<String, Object> properties, StringBuffer nodeCypher) {
        properties.forEach((k, v) -> {
            if (!"version".equals(k) && !"oldNodeId".equals(k)) {
                // Keys containing a dot are wrapped in backticks, since a bare dotted key is not a
                // valid map key in Cypher.
                if (k.contains(".")) {
                    nodeCypher.append(String.format("`%s`:", k));
                } else {
                    nodeCypher.append(String.format("%s:", k));
                }

                if (v instanceof String) {
                    String propertyValue = (String) v;

                    //querySchema的单引号做转义，其它属性值的单引号替换为转义的双引号
                    if (k.equals("querySchema")) {
                        // querySchema keeps its quotes as escaped \' sequences. In any other
                        // string each ' becomes an escaped double quote, so a value of it's is
                        // written as 'it\"s' and is stored with a double quote instead.
                        propertyValue = propertyValue.replace("'", "\\'");
                    } else {
                        propertyValue = propertyValue.replace("'", "\\\"");
                    }
                    nodeCypher.append(String.format("'%s',", propertyValue));
                } else if (v instanceof Collection) {
                    nodeCypher.append("[");
                    // Collections are assumed to be Lists; another Collection type fails this
                    // cast. String elements are wrapped in single quotes with no quote escaping.
                    List propertyValueList = (List) v;
                    propertyValueList.forEach((propertyValue) -> {
                        if (propertyValue instanceof String) {
                            nodeCypher.append(String.format("'%s'", propertyValue)).append(",");
                        } else {
                            nodeCypher.append(propertyValue).append(",");
                        }

                    });
                    if (!propertyValueList.isEmpty()) {
                        // Drops the trailing comma of the last element, so ["a","b"] becomes
                        // ['a','b'],. An empty list skips this and gives [],.
                        nodeCypher.deleteCharAt(nodeCypher.length() - 1);
                    }
                    nodeCypher.append("],");
                } else {
                    // Numbers, booleans and other values are written through toString without
                    // quoting.
                    nodeCypher.append(v).append(",");
                }
            }
        });
    }

    /**
     * Builds one merge per relation. Labels, the key property and the relationship type cannot be
     * Cypher parameters, so they are formatted into the text, quoted. Key values, namespaces and
     * versions go in as parameters. neo4jNodeKeyJson maps a label to its key property: with
     * {"Task":"code"}, a from label Task gives match (fromNode:`Task`) where fromNode.`code` =
     * $fromPrimaryKey. merge means rerunning does not duplicate the edge.
     */
    public List<Cql> getNodeRelationCql(JSONObject neo4jNodeKeyJson, List<Relation> relations) {
        List<Cql> cqlList = new ArrayList<>();

        for (Relation relation : relations) {
            FromNode fromNode = relation.getFromNode();
            ToNode toNode = relation.getToNode();
            String cqlStr = "match (fromNode:{}) where fromNode.{} = $fromPrimaryKey and fromNode.athena_namespace = $fromApplication and fromNode.version = $fromVersion "
                    + " match(toNode:{}) where toNode.{} = $toPrimaryKey and toNode.athena_namespace = $toApplication and toNode.version = $toVersion "
                    + "merge (fromNode)-[:{}]->(toNode)";

            HashMap<String, Object> param = new HashMap<>();
            param.put("fromPrimaryKey", fromNode.getPrimaryKey());
            param.put("fromApplication", fromNode.getApplication());
            param.put("fromVersion", fromNode.getVersion());
            param.put("toPrimaryKey", toNode.getPrimaryKey());
            param.put("toApplication", toNode.getApplication());
            param.put("toVersion", toNode.getVersion());

            // StrUtil.format fills the {} placeholders strictly in order: from label, from key, to
            // label, to key, relationship type. The type is read from the ToNode.
            cqlStr = StrUtil.format(cqlStr, new Object[]{quoteName(fromNode.getLabel()), quoteName(neo4jNodeKeyJson.getString(fromNode.getLabel())),
                    quoteName(toNode.getLabel()), quoteName(neo4jNodeKeyJson.getString(toNode.getLabel())), quoteName(toNode.getType())});
            Cql cql = new Cql().setCql(cqlStr);
            cql.setParams(param);
            cqlList.add(cql);
        }
        return cqlList;
    }

    /**
     * Backtick-quotes a name for Cypher, doubling embedded backticks, so a`b becomes `a``b`. A
     * null name stays null.
     */
    private static String quoteName(String name) {
        if (name == null) {
            return null;
        }
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * Copies nodes in three phases. First it creates each old-version node anew with an oldNodeId
     * property holding its source internal id. Then it re-reads the new-version nodes to map old
     * id to new id. Finally it recreates the relationships between the mapped ids. Tenant and App
     * nodes are excluded, and a node belongs to the application through either athena_namespace or
     * nameSpace.
     */
    private void copyNeo4jData(String application, String oldVersion, String newVersion, Neo4jManager neo4jManager) {
        long t0 = System.currentTimeMillis();

        ConcurrentHashMap<Long, Long> nodeNeo4jIdMap = new ConcurrentHashMap<>();
        HashMap<String, Object> param = new HashMap<>();
        param.put("version", oldVersion);
        param.put("application", application);
        List<Map<String, Object>> nodeResultList = neo4jManager.ExecuteQuery("match (node) where node.version = $version and (node.athena_namespace = $application or node.nameSpace = $application) and not any(label in labels(node) WHERE label in ['TenantEntity','AppEntity']) return node", param);
        // Only relationships whose start and end nodes both belong to this application and version
        // are read. Edges to other applications, such as common, are not copied. Ids are read
        // before any creation, so they refer to the old nodes.
        List<Map<String, Object>> relationList = neo4jManager.ExecuteQuery("match (startNode)-[relation]->(endNode) where startNode.version = $version and (startNode.athena_namespace = $application or startNode.nameSpace = $application) and endNode.version = $version and (endNode.athena_namespace = $application or endNode.nameSpace = $application) return id(startNode) as startNodeId,type(relation) as relationType,id(endNode) as endNodeId", param);

        List<Cql> cqlList = new ArrayList<>();
        for (Map<String, Object> nodeResult : nodeResultList) {
            // Labels are appended as is, without backtick quoting.
            StringBuffer nodeCypher = new StringBuffer("create (node");
            Collection<String> labels = ((InternalNode) nodeResult.get("node")).labels();
            long nodeId = ((InternalNode) nodeResult.get("node")).id();
            for (String label : labels) {
                nodeCypher.append(String.format(":%s", label));
            }

            nodeCypher.append("{");

            Map<String, Object> properties = ((InternalNode) nodeResult.get("node")).asMap();
            combineNodeProperties(properties, nodeCypher);

            // oldNodeId is written after combineNodeProperties has dropped any inherited one, so a
            // node copied from a copy records only its immediate source id.
            nodeCypher.append("oldNodeId:" + nodeId + ",");
            nodeCypher.append(String.format("version:'%s', publishTime:'%s'}) return id(node) as nodeId", newVersion, DateUtil.now()));
            String cypher = nodeCypher.toString();
            String cql;
            //SQLAction类型、BmdGeneralAction类型节点中有querySchema属性的不进行unicode转义
            if ((cypher.contains("SQLAction") || cypher.contains("BmdGeneralAction")) && cypher.contains("querySchema")) {
                cql = cypher;
            } else {
                cql = StringEscapeUtils.escapeJava(nodeCypher.toString());
            }
            cqlList.add(new Cql().setCql(cql));
        }
        // All node creations run in one transaction and are committed before the new ids are read
        // back.
        neo4jManager.ExecuteTransactionNoQuery(cqlList);

        param.put("version", newVersion);
        param.put("application", application);
        // The map is filled from whatever carries newVersion in this application, so the oldNodeId
        // property written above is what links each new node to its source.
        List<Map<String, Object>> newNodeList = neo4jManager.ExecuteQuery("match (node) where node.version = $version and (node.athena_namespace = $application or node.nameSpace = $application) and not any(label in labels(node) WHERE label in ['TenantEntity','AppEntity']) return node", param);
        for (Map<String, Object> nodeResult : newNodeList) {
            long newNodeId = ((InternalNode) nodeResult.get("node")).id();
            Map<String, Object> properties = ((InternalNode) nodeResult.get("node")).asMap();
            Long oldNodeId = Convert.toLong(properties.get("oldNodeId"));
            nodeNeo4jIdMap.put(oldNodeId, newNodeId);
        }

        relationList.forEach((relation) -> {
            // Rewrites each relation row in place from old ids to new ids, using the map built
            // above.
            relation.put("startNodeId", nodeNeo4jIdMap.get(Long.valueOf(relation.get("startNodeId").toString())));
            relation.put("endNodeId", nodeNeo4jIdMap.get(Long.valueOf(relation.get("endNodeId").toString())));
        });
        List<Cql> cqlList1 = new ArrayList<>();
        for (Map<String, Object> relation : relationList) {
            // Ids are formatted in with %d and the type unquoted. merge keeps a repeated run from
            // adding a second edge of the same type.
            String relationCypher = String.format("match (startNode),(endNode) WHERE id(startNode)=%d and id(endNode)=%d merge (startNode)-[relation:%s]->(endNode)", relation.get("startNodeId"), relation.get("endNodeId"), relation.get("relationType"));
            cqlList1.add(new Cql().setParams(new HashMap<>()).setCql(relationCypher));
        }

        // A separate transaction from the node creation. If it fails, the created nodes stay until
        // copy's revert deletes them.
        neo4jManager.ExecuteTransactionNoQuery(cqlList1);
        long t1 = System.currentTimeMillis();
        log.info(application + "应用复制neo4j数据耗时（ms）：" + (t1 - t0));
    }

    /**
     * Copies every matching document of each listed database and collection. Each
     * publishDbMongoData entry supplies dbName and a collectionName list. The filter uses the same
     * tenant scope as the update-version builders.
     */
    private void copyMongoData(String application, String oldVersion, String newVersion, List<JSONObject> publishDbMongoData) {
        Bson filters = Filters.and(
                Filters.eq("version", oldVersion),
                Filters.or(
                        Filters.eq("application", application),
                        Filters.eq("athena_namespace", application)
                ),
                Filters.or(
                        Filters.eq("tenantId",null),
                        Filters.eq("tenantId","SYSTEM"),
                        Filters.and(
                                Filters.ne("tenantId",null),
                                Filters.ne("tenantId","SYSTEM"),
                                Filters.eq("athena_publishType","individualCase")
                        )
                )
        );

        for (JSONObject dbMongo : publishDbMongoData) {
            ((List) dbMongo.get("collectionName")).forEach((Consumer<String>) (collection) -> {
                List<Document> newDocuments = new ArrayList<>();
                FindIterable<Document> documents = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase((String) dbMongo.get("dbName")).getCollection(collection).find(filters);
                documents.forEach((document) -> {
                    // The copy starts from the source's fields. Removing _id makes the server
                    // assign a new one on insert, so the original is neither overwritten nor
                    // rejected as a duplicate key.
                    Document newDocument = new Document(document);
                    newDocument.remove("_id");
                    newDocument.put("version", newVersion);
                    newDocument.put("publishTime", new Date());
                    newDocuments.add(newDocument);
                });
                // A collection with no matches is skipped, since the Mongo driver rejects
                // insertMany with an empty list. All copies of one collection are held in memory
                // before the single insert.
                if (!newDocuments.isEmpty()) {
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase((String) dbMongo.get("dbName")).getCollection(collection).insertMany(newDocuments);
                }

            });
        }

    }


    /**
     * Deletes the given version's nodes, except App and Tenant nodes, on both drivers. It then
     * deletes Mongo documents with that version whose application or athena_namespace matches. The
     * Mongo filter has no tenant clause, so tenant documents at that version are removed as well.
     */
    private void revert(String application, String version, List<JSONObject> publishDbMongoData) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("version", version);
        param.put("application", application);
        Cql cql1 = new Cql().setCql("MATCH (node)  where node.version = $version and (node.athena_namespace = $application or node.nameSpace = $application) and not any(label in labels(node) WHERE label in ['AppEntity','TenantEntity']) detach delete node");
        cql1.setParams(param);
        List<Cql> revertCqlList = new ArrayList<>();
        revertCqlList.add(cql1);

        Neo4jManager neo4jManager1 = new Neo4jManager(driver1);
        neo4jManager1.ExecuteTransactionNoQuery(revertCqlList);

        if (driver2 != null) {
            Neo4jManager neo4jManager2 = new Neo4jManager(driver2);
            neo4jManager2.ExecuteTransactionNoQuery(revertCqlList);
        }

        Bson filter1 = Filters.eq("version", version);
        Bson filter2 = Filters.or(Filters.eq("application", application), Filters.eq("athena_namespace", application));
        Bson filters = Filters.and(filter1, filter2);

        for (JSONObject map : publishDbMongoData) {
            String dbName = (String) map.get("dbName");
            List<String> collections = (List) map.get("collectionName");
            collections.forEach((collection) -> {
                mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(collection).deleteMany(filters);
            });
        }

    }


}
