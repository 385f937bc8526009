/*
 * Publishes an application's exported graph and document data from a directory tree into Neo4j and
 * MongoDB, stamping every record with the application's namespace and a version. It also clones or
 * deletes a whole version, replays designer and tag bundles, checks tag bundles against stored
 * data, and looks up tenants. Publishing runs executeNode once per node file and only collects
 * each node's relation list in a map keyed by node identity; executeNodeRelationTable then merges
 * the edges after every node exists. Version cloning recreates nodes in a thread pool, records
 * old-to-new internal ids in a concurrent map, waits for the pool to finish, and then rebinds the
 * relations. getMongoCollection lists the versioned collections that both cloning and deletion
 * walk.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.config.neo4j.HttpNeo4j2Config;
import com.drarenor.athena.athenadeployer.config.neo4j.HttpNeo4jConfig;
import com.drarenor.athena.athenadeployer.config.neo4j.Neo4j1Manager;
import com.drarenor.athena.athenadeployer.config.neo4j.Neo4j2Manager;
import com.drarenor.athena.athenadeployer.config.neo4j.Neo4jManager;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.domain.Application;
import com.drarenor.athena.athenadeployer.domain.MyDesignerData;
import com.drarenor.athena.athenadeployer.domain.MyDocument;
import com.drarenor.athena.athenadeployer.domain.MyStatement;
import com.drarenor.athena.athenadeployer.domain.TagDetailDO;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.service.AthenaDataService;
import com.drarenor.athena.athenadeployer.service.CompareService;
import com.drarenor.athena.athenadeployer.service.DeployerProgressService;
import com.drarenor.athena.athenadeployer.service.ESPService;
import com.drarenor.athena.athenadeployer.utils.FileUtils;
import com.drarenor.athena.athenadeployer.utils.SafeFileUtils;
import com.google.common.collect.Lists;
import com.mongodb.BasicDBObject;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.UpdateOptions;

import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.log4j.Log4j2;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.neo4j.driver.types.Node;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

/**
 * Only the MongoDB template, the HTTP client and the collaborating services are injected. Every
 * Cypher query goes through the static Neo4jManager, Neo4j1Manager and Neo4j2Manager accessors, so
 * graph access depends on how those managers were set up, not on this bean.
 */
@Service
@Log4j2
public class AthenaDataServiceImpl implements AthenaDataService {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private DeployerProgressService deployerProgressService;

    @Autowired
    private ESPService espService;

    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private HttpNeo4jConfig httpNeo4jConfig;

    /**
     * This bean is optional and stays null when no second HTTP graph endpoint is configured.
     * runDemoDesignerData checks for null and posts each batch to the second server only when the
     * bean exists.
     */
    @Autowired(required = false)
    private HttpNeo4j2Config httpNeo4j2Config;

    @Autowired
    private CompareService compareService;

    /**
     * Compared with "DEV" in runDemoTagData. In DEV, tag definitions are deleted and reinserted
     * and existing Tag nodes are replaced. In any other environment, definitions are upserted and
     * existing Tag nodes are left as they are.
     */
    @Value("${environment}")
    private String environment;

    @Override
    public void deleteTempAthenaData() {
        FileUtils.clearFolder(Constant.ATHENA_DATA_PATH);
    }

    @Override
    public void publishAthenaData(String application, String version) {
        // The graph import runs first. If it throws, for example on a label folder with no key
        // entry, MongoDB is not touched for this call.
        executeNeo4jData(application, version);
        executeMongoData(application, version);
    }

    private void executeNeo4jData(String application, String version) {
        //存放所有带着关系的节点，及其关系信息
        Map<JSONObject, JSONArray> relationTableMap = new HashMap<>();
        //存放neo4j类型和其主键对应map
        JSONObject neo4jNodeKeyJson = FileUtils.readObjectFromFilePath("neo4jNodeKey.json", JSONObject.class);

        HashMap<String, Object> param = new HashMap<>();
        param.put("application", application);
        //删除该应用下系统级（无租户或SYSTEM租户）的旧节点
        Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (node{athena_namespace:$application}) where not any(label in labels(node) WHERE label in ['TenantEntity','AppEntity']) and (node.tenantId=\"SYSTEM\" or node.tenantId is null) detach delete node", param);

        // Expected layout: gitFilePath + "athenaData/<application>/neo4j/<label folder>/<node
        // file>". The folder name selects the key property, and each file inside it describes one
        // node.
        File applicationFile = SafeFileUtils.createFile(FileUtils.gitFilePath + "athenaData/" + application + "/neo4j");

        File[] labelsFile = applicationFile.listFiles();

        for (File labelFile : labelsFile) {
            //label下可能是节点，也可能是子label文件夹
            String labelName = labelFile.getName();
            // A label with no key entry stops the import. Label folders handled before it have
            // already been created, and the delete above has already run, so the graph is left
            // partly loaded.
            String labelPK = neo4jNodeKeyJson.getString(labelName);
            if (StringUtils.isEmpty(labelPK)) {
                throw new BusinessException("P^((?!(\\*|//)).)+[\\u4e00-\\u9fa5]" + labelName);
            }

            File[] subLabelsOrNodesFile = labelFile.listFiles();
            for (File subLabelOrNodeFile : subLabelsOrNodesFile) {
                // Nodes are created immediately. Their relations are only collected in
                // relationTableMap and written once all label folders are done.
                executeNode(subLabelOrNodeFile, application, version, labelPK, relationTableMap);
            }
        }

        // Relations are bound only after every label folder has been loaded, so a relation can
        // reach a target node whose folder was listed after its source.
        executeNodeRelationTable(neo4jNodeKeyJson, relationTableMap);

        log.info("Neo4j OK");
    }

    /**
     * Finds relations that run from nodes outside applicationList to nodes whose application is
     * 'COMMON'. Each relation is turned into the same key and relation-list shape that executeNode
     * produces. Every match is put as its own one-element list, so a source node with several such
     * relations keeps only the last one put.
     */
    private void findApplicationToCommonRelations(List<String> applicationList, JSONObject neo4jNodeKeyJson, Map<JSONObject, JSONArray> relationTableMap) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("applicationList", applicationList);
        List<Map<String, Object>> maps = Neo4jManager.getNeo4jManager().ExecuteQuery("match (applicationNode)-[relation]->(commonNode{application:'COMMON'}) where not applicationNode.application in $applicationList return labels(applicationNode) as applicationNodeLabels,applicationNode,type(relation) as relationType,labels(commonNode) as commonNodeLabels,commonNode", param);
        // The query rows are converted to fastjson structures so each column and each node
        // property can be read by name.
        JSONArray nodeToNodes = (JSONArray) JSON.toJSON(maps);
        nodeToNodes.forEach(nodeToNode -> {
            JSONObject nodeKey = new JSONObject();
            nodeKey.put("label", ((JSONObject) nodeToNode).getJSONArray("applicationNodeLabels").get(0));
            // The key value is the source node's property named by the key map for its first
            // label. For example, first label "X" with entry "X":"code" reads
            // applicationNode.code.
            nodeKey.put("labelPK", ((JSONObject) nodeToNode).getJSONObject("applicationNode").get(neo4jNodeKeyJson.getString(((JSONObject) nodeToNode).getJSONArray("applicationNodeLabels").getString(0))));
            nodeKey.put("application", ((JSONObject) nodeToNode).getJSONObject("applicationNode").get("application"));

            JSONArray relationTables = new JSONArray();
            JSONObject relationTable = new JSONObject();
            relationTable.put("type", ((JSONObject) nodeToNode).get("relationType"));
            relationTable.put("targetLabel", ((JSONObject) nodeToNode).getJSONArray("commonNodeLabels").get(0));
            relationTable.put("targetId", ((JSONObject) nodeToNode).getJSONObject("commonNode").get(neo4jNodeKeyJson.getString(((JSONObject) nodeToNode).getJSONArray("commonNodeLabels").getString(0))));
            relationTables.add(relationTable);
            relationTableMap.put(nodeKey, relationTables);
        });
    }

    /**
     * Writes one Cypher statement per collected relation. Labels, key property names and relation
     * types cannot be query parameters, so they are backtick-quoted into the text, while ids,
     * application and version are bound as parameters. The source must match namespace and
     * version, but the target only needs the same version, so edges can reach nodes of other
     * namespaces. merge keeps a rerun from duplicating edges. When either end is not found,
     * nothing is created and no error is raised.
     */
    private void executeNodeRelationTable(JSONObject neo4jNodeKeyJson, Map<JSONObject, JSONArray> relationTableMap) {
        for (Map.Entry<JSONObject, JSONArray> entry : relationTableMap.entrySet()) {
            JSONObject fromNodeJson = entry.getKey();
            JSONArray toNodesJson = entry.getValue();

            toNodesJson.forEach(toNodeJson -> {
                JSONObject toNode = (JSONObject) toNodeJson;
                // Example: a source key {label:"A", labelPK:"x1"} with key entry "A":"code", and a
                // relation {type:"USE", targetLabel:"B", targetId:"y2"} with entry "B":"id". This
                // gives match (fromNode:`A`) where fromNode.`code`=$fromId ... match(toNode:`B`)
                // where toNode.`id`=$toId ... merge (fromNode)-[:`USE`]->(toNode).
                String relationCypher = String.format("match (fromNode:%s) where fromNode.%s=$fromId and fromNode.athena_namespace=$application and fromNode.version=$version match(toNode:%s) where toNode.%s=$toId and toNode.version=$version merge (fromNode)-[:%s]->(toNode)",
                        quoteName(fromNodeJson.get("label")), quoteName(neo4jNodeKeyJson.getString(fromNodeJson.getString("label"))),
                        quoteName(toNode.get("targetLabel")), quoteName(neo4jNodeKeyJson.getString(toNode.getString("targetLabel"))),
                        quoteName(toNode.get("type")));

                HashMap<String, Object> param = new HashMap<>();
                // The id goes through the same conversion that executeNode applied when it stored
                // the property. A fastjson BigDecimal key therefore becomes the same double on
                // both sides and the equality in the match can hold.
                param.put("fromId", toParameterValue(fromNodeJson.get("labelPK")));
                param.put("application", fromNodeJson.get("application"));
                param.put("version", fromNodeJson.get("version"));
                param.put("toId", toParameterValue(toNode.get("targetId")));

                Neo4jManager.getNeo4jManager().ExecuteNoQuery(relationCypher, param);
            });
        }
    }

    /**
     * Reads one node file and builds a create statement from its labels and a single $properties
     * map. It copies every property except the reserved structural keys, flattens lang, and stores
     * nested structures as JSON text. Then it stamps namespace and version, creates the node, and
     * records the node's relationTable under a content key for executeNodeRelationTable.
     */
    private void executeNode(File nodeFile, String application, String version, String labelPK, Map<JSONObject, JSONArray> relationTableMap) {

        JSONObject nodeJson = FileUtils.readObjectFromFilePath2(nodeFile.getPath(), JSONObject.class);
        JSONArray labels = nodeJson.getJSONArray("labels");
        JSONArray relationTables = nodeJson.getJSONArray("relationTable");

        //节点信息
        StringBuffer nodeCypher = new StringBuffer("create (node");
        // Each label is backtick-quoted. For example, labels ["A","B"] produce create
        // (node:`A`:`B` $properties).
        labels.forEach(label -> {
            nodeCypher.append(":").append(quoteName(label));
        });
        // All property values travel in one map parameter, so no value is spliced into the Cypher
        // text. Only the labels are.
        nodeCypher.append(" $properties)");
        Map<String, Object> properties = new HashMap<>();

        Set<Map.Entry<String, Object>> nodeProperties = nodeJson.entrySet();
        // application, version and nameSpace are replaced with this publish's values below. labels
        // and relationTable describe structure rather than properties, so none of these five keys
        // is copied as stored.
        nodeProperties.stream().filter(nodeProperty -> !"application".equals(nodeProperty.getKey()) && !"version".equals(nodeProperty.getKey())
                && !"nameSpace".equals(nodeProperty.getKey()) && !"labels".equals(nodeProperty.getKey())
                && !"relationTable".equals(nodeProperty.getKey()))
                .forEach(nodeProperty -> {
                    //特殊处理lang属性
                    if (nodeProperty.getKey().equals("lang")) {
                        // lang must be an object of objects whose leaf values are strings; any
                        // other shape fails on the casts. Example:
                        // {"name":{"zh_CN":"a","en_US":"b"}} becomes two flat properties,
                        // lang.name.zh_CN="a" and lang.name.en_US="b".
                        JSONObject lang = (JSONObject) nodeProperty.getValue();
                        Set<Map.Entry<String, Object>> langProperties = lang.entrySet();
                        langProperties.forEach(langProperty -> {
                            String langKey = langProperty.getKey();
                            JSONObject langValue = (JSONObject) langProperty.getValue();
                            Set<Map.Entry<String, Object>> langValueProperties = langValue.entrySet();
                            langValueProperties.forEach(langValueProperty -> {
                                String langValueKey = langValueProperty.getKey();
                                String langValueValue = (String) langValueProperty.getValue();
                                properties.put(String.format("lang.%s.%s", langKey, langValueKey), langValueValue);
                            });
                        });
                    } else if (labels.get(0).equals("MonitorRule") && nodeProperty.getKey().equals("product")) {
                        //MonitorRule的product属性不写入节点
                    } else {
                        String propertyKey = nodeProperty.getKey();

                        if (nodeProperty.getValue() instanceof String) {
                            String propertyValue = (String) nodeProperty.getValue();
                            // Every single quote in a string value is stored as a double quote.
                            // For example, it's becomes it"s.
                            propertyValue = propertyValue.replace("'", "\"");
                            properties.put(propertyKey, propertyValue);
                        } else if (nodeProperty.getValue() instanceof Collection) {
                            // fastjson arrays arrive as JSONArray, which is a List. Only the first
                            // element is inspected to decide how the whole list is stored.
                            List propertyValueList = (List) nodeProperty.getValue();
                            //是否是一维数组判定
                            if (!propertyValueList.isEmpty() && propertyValueList.get(0) instanceof Map) {
                                String propertyValue = JSON.toJSONString(nodeProperty.getValue());
                                propertyValue = propertyValue.replace("'", "\"");
                                properties.put(propertyKey, propertyValue);
                            } else {
                                properties.put(propertyKey, toParameterValue(propertyValueList));
                            }
                        } else if (nodeProperty.getValue() instanceof Map) {
                            // Object values are stored as JSON text as well, with the same quote
                            // replacement applied to the serialized form.
                            String propertyValue = JSON.toJSONString(nodeProperty.getValue());
                            propertyValue = propertyValue.replace("'", "\"");
                            properties.put(propertyKey, propertyValue);
                        } else {
                            properties.put(propertyKey, toParameterValue(nodeProperty.getValue()));
                        }
                    }
                });
        // Both nameSpace and athena_namespace are set to the application. This lets the deletes
        // keyed on either property, here and in the compare and transfer paths, find the node.
        properties.put("nameSpace", application);
        properties.put("athena_namespace", application);
        properties.put("version", version);
        HashMap<String, Object> nodeParam = new HashMap<>();
        nodeParam.put("properties", properties);
        Neo4jManager.getNeo4jManager().ExecuteNoQuery(nodeCypher.toString(), nodeParam);

        // The key is built from the raw file value of the label's key property and the first label
        // only. Its application and version are the values executeNodeRelationTable requires the
        // source node to match.
        JSONObject nodeKey = new JSONObject();
        nodeKey.put("label", labels.get(0));
        //关联维度为主键
        nodeKey.put("labelPK", nodeJson.get(labelPK));
        nodeKey.put("application", application);
        nodeKey.put("version", version);
        // A node file without a relationTable is still created, but it contributes no entry to the
        // relation map.
        if (relationTables != null) {
            relationTableMap.put(nodeKey, relationTables);
        }
    }

    /**
     * Cypher escapes a backtick inside a quoted name by doubling it. For example, a`b becomes
     * `a``b`. A null name becomes `null` through String.valueOf.
     */
    private static String quoteName(Object name) {
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    /**
     * Recursively turns fastjson numeric types into long and double. BigDecimal becomes double, so
     * digits beyond double precision are lost. BigInteger keeps only its low 64 bits through
     * longValue. Any collection becomes a new ArrayList with each item converted. Maps and all
     * other values are returned unchanged.
     */
    private static Object toParameterValue(Object value) {
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).doubleValue();
        }
        if (value instanceof BigInteger) {
            return ((BigInteger) value).longValue();
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toParameterValue(item));
            }
            return list;
        }
        return value;
    }

    private void executeMongoData(String application, String version) {

        File applicationFile = SafeFileUtils.createFile(FileUtils.gitFilePath + "athenaData/" + application + "/mongo");

        File[] mongoDbsFile = applicationFile.listFiles();
        for (File mongoDbFile : mongoDbsFile) {
            String dbName = mongoDbFile.getName();
            File[] mongoCollectionsFile = mongoDbFile.listFiles();
            // Each collection folder first loses the application's system-level documents.
            // Filters.eq with null matches both a null and a missing tenantId, and the second
            // branch matches tenantId "SYSTEM". There is no version condition. Collections without
            // a folder are not touched.
            for (File mongoCollectionFile : mongoCollectionsFile) {
                //删除该应用下系统级（无租户或SYSTEM租户）的旧数据
                mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(mongoCollectionFile.getName())
                        .deleteMany(Filters.and(Filters.eq("athena_namespace", application), Filters.or(Filters.eq("tenantId", null), Filters.and(Filters.ne("tenantId", null), Filters.eq("tenantId", "SYSTEM")))));
                File[] mongoDocumentsFile = mongoCollectionFile.listFiles();
                for (File mongoDocumentFile : mongoDocumentsFile) {
                    JSONObject mongoDocument = FileUtils.readObjectFromFilePath2(mongoDocumentFile.getPath(), JSONObject.class);
                    // The document is rebuilt from the JSON text, so its BSON value types are
                    // whatever Document.parse gives for that text.
                    Document document = Document.parse(mongoDocument.toString());
                    // Without _id, the driver generates a fresh one on insert, so inserting the
                    // same file again cannot collide with an earlier document's _id.
                    document.remove("_id");//取出mongoId
                    document.remove("isMigrate");
                    // application, athena_namespace and version are overwritten whatever the file
                    // contains.
                    document.put("application", application);
                    document.put("athena_namespace", application);
                    document.put("version", version);
                    // Documents are inserted one by one. A failure partway through leaves the
                    // collection holding the documents inserted so far.
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(mongoCollectionFile.getName()).insertOne(document);
                }
            }
        }

        log.info("Mongo OK");
    }

    @Override
    public void addApplicationVersion(String newVersion, String oldVersion) throws InterruptedException {
        addNeo4jVersion(newVersion, oldVersion);
        if (Neo4j2Manager.getNeo4jManager() != null) {
            addNeo4j2Version(newVersion, oldVersion);
        }
        addMongoVersion(newVersion, oldVersion);
    }

    @Override
    public void addApplicationVersion(String version) throws InterruptedException {
        // The production version reported by deployerProgressService serves as the source to clone
        // from.
        String prodVersion = deployerProgressService.getProdVersion();
        addNeo4jVersion(version, prodVersion);
        if (Neo4j2Manager.getNeo4jManager() != null) {
            addNeo4j2Version(version, prodVersion);
        }
        addMongoVersion(version, prodVersion);
    }

    /**
     * Reads every node of the source version except TenantEntity and AppEntity nodes, and every
     * relation between two source-version nodes whose start is not a TenantEntity. Both queries
     * run before any copy, so newly created nodes never show up in them. A relation ending at an
     * AppEntity node has no copied end, so its end id maps to null. The formatted rebinding query
     * then matches nothing for that relation.
     */
    private void addNeo4jVersion(String version, String prodVersion) throws InterruptedException {

        //1.记录neo4j数据原始id，以及复制后的neo4jId
        ConcurrentHashMap<Long, Long> nodeNeo4jIdMap = new ConcurrentHashMap<>();

        //2.获取源version的neo4j数据
        HashMap<String, Object> param = new HashMap<>();
        param.put("version", prodVersion);
        List<Map<String, Object>> nodeResultList = Neo4j1Manager.getNeo4jManager().ExecuteQuery("match (node) where node.version = $version and not any(label in labels(node) WHERE label in ['TenantEntity','AppEntity']) return node", param);
        List<Map<String, Object>> relationList = Neo4j1Manager.getNeo4jManager().ExecuteQuery("match (startNode)-[relation]->(endNode) where startNode.version = $version and endNode.version = $version and not any(startNodeLabel in labels(startNode) WHERE startNodeLabel in ['TenantEntity']) return id(startNode) as startNodeId,type(relation) as relationType,id(endNode) as endNodeId", param);

        // Ten workers each create one copied node per submitted task. Exceptions thrown in a task
        // stay inside its never-read Future, so a failed copy only leaves that node without a
        // mapping.
        ExecutorService executorService = Executors.newFixedThreadPool(10);
        for (Map<String, Object> nodeResult : nodeResultList) {
            Map<String, Object> finalNodeResult = nodeResult;
            executorService.submit(() -> {
                Object nodeObj = finalNodeResult.get("node");

                // Rows whose node column is not a driver Node are skipped, so any relation through
                // such a node later gets a null id.
                if (!(nodeObj instanceof Node)) {
                    return;
                }
                Node node = (Node) nodeObj;

                StringBuffer nodeCypher = new StringBuffer("create (node");
                node.labels().forEach(label -> nodeCypher.append(":").append(quoteName(label)));
                // The copy keeps the same labels, and the statement returns the new internal id so
                // the relation step can rebind to it.
                nodeCypher.append(" $properties) return id(node) as nodeId");

                // Takes the source node's property map. Only version is dropped and then replaced,
                // so namespace, tenant and every other property carry over.
                Map<String, Object> properties = node.asMap();

                // 过滤掉 version 属性
                List<Map.Entry<String, Object>> filteredProps = properties.entrySet().stream()
                        .filter(entry -> !"version".equals(entry.getKey()))
                        .collect(Collectors.toList());

                Map<String, Object> newProperties = new HashMap<>();
                for (Map.Entry<String, Object> entry : filteredProps) {
                    String key = entry.getKey();
                    Object value = entry.getValue();

                    if (value instanceof String) {
                        String strValue = (String) value;
                        // Single quotes are turned into double quotes again on copy, the same rule
                        // executeNode applies on publish.
                        strValue = strValue.replace("'", "\"");
                        newProperties.put(key, strValue);
                    } else {
                        newProperties.put(key, value);
                    }
                }
                newProperties.put("version", version);

                HashMap<String, Object> nodeParam = new HashMap<>();
                nodeParam.put("properties", newProperties);
                List<Map<String, Object>> newNodeResultList = Neo4j1Manager.getNeo4jManager().ExecuteQuery(nodeCypher.toString(), nodeParam);
                // A copy that returns no row leaves no mapping, and relations touching that node
                // end with a null id.
                if (!newNodeResultList.isEmpty()) {
                    Long newNodeNeo4jId = (Long) newNodeResultList.get(0).get("nodeId");
                    nodeNeo4jIdMap.put(node.id(), newNodeNeo4jId);
                }
            });
        }
        // shutdown only stops new submissions. The loop polls every two seconds until all node
        // copies finish, because the rebinding below reads nodeNeo4jIdMap and needs it complete.
        executorService.shutdown();
        while (!executorService.awaitTermination(2, TimeUnit.SECONDS)) {
            log.info("neo4jNode copy Ing...");
        }

        //4.根据创建的neo4jId重新绑定关系
        relationList.forEach(relation -> {
            // The rows are rewritten in place from source ids to copied ids. For example, source
            // start 12 and end 13 copied as 305 and 306 give startNodeId 305 and endNodeId 306. An
            // id with no copy becomes null.
            relation.put("startNodeId", nodeNeo4jIdMap.get(relation.get("startNodeId")));
            relation.put("endNodeId", nodeNeo4jIdMap.get(relation.get("endNodeId")));
        });
        List<MyStatement> relationStatementList = new ArrayList<>();
        for (Map<String, Object> relation : relationList) {
            Object startNodeId = relation.get("startNodeId");
            Object endNodeId = relation.get("endNodeId");
            String relationType = (String) relation.get("relationType");
            String relationCypher = String.format("MATCH (startNode),(endNode) WHERE id(startNode)=%s AND id(endNode)=%s MERGE (startNode)-[relation:%s]->(endNode)", startNodeId, endNodeId, quoteName(relationType));
            relationStatementList.add(new MyStatement(relationCypher));
        }

        //多线程重新绑定关系
        executorService = Executors.newFixedThreadPool(10);
        for (Map<String, Object> relation : relationList) {
            executorService.submit(() -> {
                Object startNodeId = relation.get("startNodeId");
                Object endNodeId = relation.get("endNodeId");
                String relationCypher = String.format("match (startNode),(endNode) WHERE id(startNode)=%s and id(endNode)=%s merge (startNode)-[relation:%s]->(endNode)", startNodeId, endNodeId, quoteName(relation.get("relationType")));

                Neo4j1Manager.getNeo4jManager().ExecuteNoQuery(relationCypher);
            });
        }
        // The method returns only after every relation task has ended, so callers see the copy
        // finished.
        executorService.shutdown();
        while (!executorService.awaitTermination(2, TimeUnit.SECONDS)) {
            log.info("重新绑定关系中~");
        }

    }


    /**
     * Repeats the node copy and relation rebinding against the secondary graph through
     * Neo4j2Manager. Internal ids are local to each database, so this copy keeps its own id map.
     */
    private void addNeo4j2Version(String version, String prodVersion) throws InterruptedException {
        ConcurrentHashMap<Long, Long> nodeNeo4jIdMap = new ConcurrentHashMap<>();
        Map<String, Object> params = new HashMap<>();

        // 查询节点数据
        params.put("version", prodVersion);
        List<Map<String, Object>> nodeResultList = Neo4j2Manager.getNeo4jManager()
                .ExecuteQuery("MATCH (node) WHERE node.version = $version AND NOT ANY(label IN labels(node) WHERE label IN ['TenantEntity', 'AppEntity']) RETURN node", params);
        Map<String, Object> paramsVersion = new HashMap<>();
        paramsVersion.put("version", prodVersion);
        params.put("version", prodVersion);
        // The relation query is bound with paramsVersion, which holds the same source version as
        // params.
        List<Map<String, Object>> relationList = Neo4j2Manager.getNeo4jManager()
                .ExecuteQuery("match (startNode)-[relation]->(endNode) where startNode.version = $version and endNode.version = $version and not any(startNodeLabel in labels(startNode) WHERE startNodeLabel in ['TenantEntity'])" +
                        "return id(startNode) as startNodeId,type(relation) as relationType,id(endNode) as endNodeId", paramsVersion);

        // 使用线程池并行处理节点数据
        ExecutorService executorService = Executors.newFixedThreadPool(10);
        for (Map<String, Object> nodeResult : nodeResultList) {
            Map<String, Object> finalNodeResult = nodeResult;
            executorService.submit(() -> {
                Object nodeObj = finalNodeResult.get("node");

                if (!(nodeObj instanceof Node)) {
                    return;
                }
                Node node = (Node) nodeObj;

                StringBuffer nodeCypher = new StringBuffer("create (node");
                node.labels().forEach(label -> nodeCypher.append(":").append(quoteName(label)));
                nodeCypher.append(" $properties) return id(node) as nodeId");

                Map<String, Object> properties = node.asMap();

                // 过滤掉 version 属性
                List<Map.Entry<String, Object>> filteredProps = properties.entrySet().stream()
                        .filter(entry -> !"version".equals(entry.getKey()))
                        .collect(Collectors.toList());

                Map<String, Object> newProperties = new HashMap<>();
                for (Map.Entry<String, Object> entry : filteredProps) {
                    String key = entry.getKey();
                    Object value = entry.getValue();

                    if (value instanceof String) {
                        String strValue = (String) value;
                        strValue = strValue.replace("'", "\"");
                        newProperties.put(key, strValue);
                    } else {
                        newProperties.put(key, value);
                    }
                }
                newProperties.put("version", version);

                HashMap<String, Object> nodeParam = new HashMap<>();
                nodeParam.put("properties", newProperties);
                List<Map<String, Object>> newNodeResultList = Neo4j2Manager.getNeo4jManager().ExecuteQuery(nodeCypher.toString(), nodeParam);
                if (!newNodeResultList.isEmpty()) {
                    Long newNodeNeo4jId = (Long) newNodeResultList.get(0).get("nodeId");
                    nodeNeo4jIdMap.put(node.id(), newNodeNeo4jId);
                }
            });
        }
        executorService.shutdown();
        while (!executorService.awaitTermination(2, TimeUnit.SECONDS)) {
            log.info("neo4jNode copy Ing...");
        }

        // 根据创建的neo4jId重新绑定关系
        relationList.forEach(relation -> {
            relation.put("startNodeId", nodeNeo4jIdMap.get(relation.get("startNodeId")));
            relation.put("endNodeId", nodeNeo4jIdMap.get(relation.get("endNodeId")));
        });
        List<MyStatement> relationStatementList = new ArrayList<>();
        for (Map<String, Object> relation : relationList) {
            String relationCypher = StrUtil.format("match (startNode),(endNode) WHERE id(startNode)={} and id(endNode)={} merge (startNode)-[relation:{}]->(endNode)", relation.get("startNodeId"), relation.get("endNodeId"), quoteName(relation.get("relationType")));
            relationStatementList.add(new MyStatement(relationCypher));
        }

        // 使用线程池并行处理关系数据
        executorService = Executors.newFixedThreadPool(10);
        for (Map<String, Object> relation : relationList) {
            executorService.submit(() -> {
                // StrUtil.format fills the {} placeholders left to right with the mapped start id,
                // end id and quoted type. A null id is written into the query text and matches no
                // node.
                String relationCypher = StrUtil.format("match (startNode),(endNode) WHERE id(startNode)={} and id(endNode)={} merge (startNode)-[relation:{}]->(endNode)", relation.get("startNodeId"), relation.get("endNodeId"), quoteName(relation.get("relationType")));
                Neo4j2Manager.getNeo4jManager().ExecuteNoQuery(relationCypher);
            });
        }
        executorService.shutdown();
        while (!executorService.awaitTermination(2, TimeUnit.SECONDS)) {
            log.info("重新绑定关系中~");
        }
    }


    /**
     * For each database and collection from getMongoCollection, every document of oldVersion is
     * copied with a new _id and version newVersion. A collection's whole result is collected in
     * memory before one insertMany. The find filters on oldVersion, so the inserted copies are
     * never read back during the loop.
     */
    private void addMongoVersion(String newVersion, String oldVersion) {

        List<HashMap<String, Object>> initMongoList = getMongoCollection();

        Bson bson = Filters.eq("version", oldVersion);
        for (HashMap<String, Object> initMongo : initMongoList) {

            ((List<String>) initMongo.get("collectionName")).forEach(collection -> {
                List<Document> newDocuments = new ArrayList<>();
                FindIterable<Document> documents = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase((String) initMongo.get("dbName")).getCollection(collection).find(bson);
                documents.forEach(document -> {
                    // The Document copy constructor copies the top-level fields, so removing _id
                    // and changing version do not touch the document just read.
                    Document newDocument = new Document(document);
                    newDocument.remove("_id");//取出mongoId
                    newDocument.put("version", newVersion);
                    newDocuments.add(newDocument);
                });
                // insertMany gets only a non-empty list. A collection with nothing at the source
                // version is skipped.
                if (!newDocuments.isEmpty()) {
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase((String) initMongo.get("dbName")).getCollection(collection).insertMany(newDocuments);
                }
            });
        }
    }

    @Override
    public List<HashMap<String, Object>> getMongoCollection() {
        List<HashMap<String, Object>> initMongoList = new ArrayList<>();
        HashMap<String, Object> param1 = new HashMap<>();
        param1.put("dbName", "knowledgegraphSystem");
        param1.put("collectionName", Lists.newArrayList("activityConfigs", "application", "applicationRelation", "bizRelatedReports", "monitorRuleProductConfig", "serviceConfig", "taskConfigs", "transformActionRule", "taskMonitorRule", "variableDefinition", "applicationRecommendation", "digitalStaff"));
        initMongoList.add(param1);
        HashMap<String, Object> param2 = new HashMap<>();
        param2.put("dbName", "preset");
        param2.put("collectionName", Lists.newArrayList("rules"));
        initMongoList.add(param2);
        HashMap<String, Object> param3 = new HashMap<>();
        param3.put("dbName", "tagSystem");
        param3.put("collectionName", Lists.newArrayList("taggingData"));
        initMongoList.add(param3);
        HashMap<String, Object> param4 = new HashMap<>();
        param4.put("dbName", "datamap");
        param4.put("collectionName", Lists.newArrayList("activity", "dataDescription", "dataGroup", "dataMap", "dataState", "flowGraph", "pageView", "project", "task"));
        initMongoList.add(param4);
        return initMongoList;
    }

    @Override
    public void deleteApplicationVersion(String version) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("version", version);
        List<Map<String, Object>> tenantEntity = Neo4jManager.getNeo4jManager().ExecuteQuery("match (tenantEntity:TenantEntity) where tenantEntity.version=$version return tenantEntity", param);
        Iterator<Map<String, Object>> iterator = tenantEntity.iterator();
        // A version still used by a tenant entity cannot be deleted. In that
        // case the method throws before anything is removed.
        if (iterator.hasNext()) {
            throw new BusinessException("There is also a tenant association for the current version, deletion prohibited!");
        }
        // Deletes every node of the version, AppEntity nodes included, and detach delete removes
        // their relationships. MongoDB is cleared only in the collections listed by
        // getMongoCollection.
        Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (node) where node.version=$version detach delete node", param);
        Bson bson = Filters.eq("version", version);
        for (HashMap<String, Object> initMongo : getMongoCollection()) {
            ((List<String>) initMongo.get("collectionName")).forEach(collection ->
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase((String) initMongo.get("dbName")).getCollection(collection).deleteMany(bson));
        }
    }

    @Override
    public void checkTagData(MyDesignerData myTagData, Application application) {
        List<Long> tagIdList = myTagData.getTagDetailList().stream().map(TagDetailDO::getTagId).collect(Collectors.toList());
        HashMap<String, Object> param = new HashMap<>();
        param.put("version", application.getVersion());
        param.put("tagIdList", tagIdList);
        List<Map<String, Object>> tagResult = Neo4jManager.getNeo4jManager().ExecuteQuery("match(tag:Tag) where tag.version=$version and tag.id in $tagIdList return tag.id as tagId,tag.code as tagCode,tag.category as tagCategory", param);
        for (TagDetailDO tagDetail : myTagData.getTagDetailList()) {
            for (Map<String, Object> tag : tagResult) {
                if (tag.get("tagId").equals(tagDetail.getTagId())) {
                    // Example: stored tag 7 has code "A" and category "X". An incoming detail for
                    // id 7 with code "A" and category "Y" throws. An identical detail breaks out
                    // and moves to the next detail.
                    if (!tag.get("tagCode").equals(tagDetail.getCode()) || !tag.get("tagCategory").equals(tagDetail.getCategory())) {
                        RuntimeException exception = new RuntimeException("tag" + tag.get("tagId") + ":" + tag.get("tagCode") + "(" + tag.get("tagCategory") + ") was modified to " + tagDetail.getCode() + "(" + tagDetail.getCategory() + "), please check");
                        deployerProgressService.updatePublishEvent(application, exception);
                        throw exception;
                    } else {
                        break;
                    }
                }
            }
        }

        // Only bundle documents in the "tag-definition" collection are compared. Filters.in with
        // an empty code set matches nothing, so the loop then has no work.
        List<MyDocument> myDocumentList = myTagData.getMyDocumentList().stream().filter(myDocument -> myDocument.getColName().equals("tag-definition")).collect(Collectors.toList());
        List<Document> myTagDefinitionList = myDocumentList.stream().map(document -> Document.parse(document.getDocument())).collect(Collectors.toList());
        Set<String> myTagDefinitionCodeSet = myTagDefinitionList.stream().map(document -> document.getString("code")).collect(Collectors.toSet());
        Bson bson = Filters.in("code", myTagDefinitionCodeSet);
        FindIterable<Document> tagDefinitionList = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("uibot_tag").getCollection("tag-definition").find(bson);
        for (Iterator<Document> iterator = tagDefinitionList.iterator(); iterator.hasNext(); ) {
            Document tagDefinition = iterator.next();
            for (Document myTagDefinition : myTagDefinitionList) {
                if (Objects.equals(tagDefinition.get("code"), myTagDefinition.get("code"))) {
                    // _id is removed from both documents before they are compared. The bundle's
                    // document loses it in the list itself, which the rest of the loop tolerates.
                    tagDefinition.remove("_id").equals(myTagDefinition.remove("_id"));
                    // Document equality is field-by-field map equality, so any added, missing or
                    // changed field rejects the bundle.
                    if (!tagDefinition.equals(myTagDefinition)) {
                        RuntimeException exception = new RuntimeException("Modification of tag-definition" + tagDefinition.get("code") + ":[" + tagDefinition + "] is not allowed, Please check");
                        deployerProgressService.updatePublishEvent(application, exception);
                        throw exception;
                    }
                }
            }
        }
    }

    @Override
    public void checkDemoDesignerData(MyDesignerData myDesignerData, Application application) {
        List<String> nameSpace = new ArrayList<>();
        application.getApplicationCode().forEach(applicationCode -> {
            nameSpace.add(getNameSpace(applicationCode, application));
        });
        for (MyDocument myDocument : myDesignerData.getMyDocumentList()) {
            Document document = Document.parse(myDocument.getDocument());
            if (!document.get("application").equals("common") && !nameSpace.contains((String) document.get("application"))) {
                RuntimeException exception = new RuntimeException("The data does not correspond to the project to be published:" + myDocument.getDocument());
                deployerProgressService.updatePublishEvent(application, exception);
                throw exception;
            }
        }
    }

    @Override
    public void runDemoDesignerData(MyDesignerData myDesignerData, Application application) {
        log.info("更新demo_data数据至" + application.getVersion());
        //清理neo4j
        log.info("开始清除neo4j数据: " + application.getVersion());
        List<MyStatement> myStatementList = myDesignerData.getMyStatementList();
        boolean cleanCommon = false;
        for (MyStatement myStatement : myStatementList) {
            // A plain case-sensitive substring test. One statement containing "Create
            // (action:Action:EspAction" is enough to clear the shared common namespaces as well.
            if (myStatement.getStatement().contains("Create (action:Action:EspAction")) {
                cleanCommon = true;
                break;
            }
        }
        if (cleanCommon) {
            Map<String, Object> param = new HashMap<>();
            param.put("version", application.getVersion());
            // Removes the version's nodes whose nameSpace is espCommon or common, except AppEntity
            // and TenantEntity nodes, before the bundle recreates them.
            Neo4jManager.getNeo4jManager().ExecuteNoQuery(
                    "MATCH (node)  where node.version =$version and node.nameSpace in ['espCommon','common'] " +
                            "and not any(label in labels(node) WHERE label in ['AppEntity','TenantEntity']) detach delete node",
                    param);
        }
        application.getApplicationCode().forEach(applicationCode -> {
            String nameSpace = getNameSpace(applicationCode, application);
            log.info("清除neo4j数据" + applicationCode + ": " + application.getVersion());
            Map<String, Object> param = new HashMap<>();
            param.put("nameSpace", nameSpace);
            param.put("version", application.getVersion());

            // Each application's nodes at this version are removed by namespace, so the create
            // statements below do not duplicate them. Nodes of other versions stay.
            Neo4jManager.getNeo4jManager().ExecuteNoQuery(
                    "MATCH (node)  where node.version =$version and node.nameSpace =$nameSpace " +
                            "and not any(label in labels(node) WHERE label in ['AppEntity','TenantEntity']) detach delete node",
                    param);
        });

        //import neo4j数据
        log.info("更新neo4j数据");
        myStatementList.forEach(myStatement -> {
            String text = myStatement.getStatement();
            // Only the two exact spellings are rewritten. For example, with version V,
            // {version:'paas'} becomes {version:'V'} and version = 'paas' becomes version = 'V'.
            // The MyStatement objects are changed in place.
            text = text.replace("version:'paas'", "version:'" + application.getVersion() + "'")
                    .replace("version = 'paas'", "version = '" + application.getVersion() + "'");
            myStatement.setStatement(text);
        });
        int listSize = myStatementList.size();
        int toIndex = 100;
        // Batching example with 250 statements: i=0 posts [0,100), i=100 posts [100,200), and at
        // i=200, 300 exceeds 250 so toIndex becomes 50 and [200,250) is posted. toIndex only
        // changes on the last, shorter batch.
        for (int i = 0; i < myStatementList.size(); i += 100) {
            if (i + 100 > listSize) {
                toIndex = listSize - i;
            }
            List<MyStatement> subStatementList = myStatementList.subList(i, i + toIndex);

            // Each batch goes to the server's transaction commit endpoint, so it runs as one
            // transaction. The configured password value is sent unchanged as the Authorization
            // header.
            String commitUrl = httpNeo4jConfig.getUrl() + "/db/data/transaction/commit";
            HttpHeaders httpHeaders = new HttpHeaders();
            MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
            httpHeaders.setContentType(type);
            httpHeaders.set("X-Stream", "true");

            httpHeaders.set("Authorization", httpNeo4jConfig.getPassword());
            JSONObject body = new JSONObject();
            body.put("statements", subStatementList);
            HttpEntity<JSONObject> httpEntity = new HttpEntity<>(body, httpHeaders);
            // The response body is only logged. Statement errors that come back in it do not stop
            // the remaining batches or the MongoDB step.
            JSONObject response = restTemplate.postForObject(commitUrl, httpEntity, JSONObject.class);
            log.info("transactionCommit response:{}", response);

            if (httpNeo4j2Config != null) {
                String commit2Url = httpNeo4j2Config.getUrl() + "/db/data/transaction/commit";
                // The same entity, body and headers alike, is posted to the second server, so both
                // graphs receive identical batches.
                JSONObject response2 = restTemplate.postForObject(commit2Url, httpEntity, JSONObject.class);
                log.info("transactionCommit2 response2:{}", response2);
            }
        }

        List<HashMap<String, String>> initMongoList = new ArrayList<>();
        List<MyDocument> myDocumentList = myDesignerData.getMyDocumentList();
        for (MyDocument myDocument : myDocumentList) {
            boolean needContinue = false;
            // Removes duplicate (database, collection, application) triples. For example, three
            // bundle documents for one application in one collection yield a single entry, so each
            // target is cleared once.
            for (HashMap<String, String> initMongo : initMongoList) {

                if (myDocument.getDbName().equals(initMongo.get("dbName")) && myDocument.getColName().equals(initMongo.get("collectionName")) && Document.parse(myDocument.getDocument()).getString("application").equals(initMongo.get("application"))) {
                    needContinue = true;
                    break;
                }
            }
            if (!needContinue) {
                HashMap<String, String> param = new HashMap<>();
                param.put("dbName", myDocument.getDbName());
                param.put("collectionName", myDocument.getColName());
                param.put("application", Document.parse(myDocument.getDocument()).getString("application"));
                initMongoList.add(param);
            }
        }
        log.info("开始清除mongo数据: " + application.getVersion());
        for (HashMap<String, String> initMongo : initMongoList) {
            log.info("清除mongo数据" + initMongo.get("application") + ": " + application.getVersion());
            // Only documents of this version whose application matches are removed. Other
            // applications and other versions in the same collection stay.
            Bson bson = Filters.and(Filters.eq("version", application.getVersion()), Filters.eq("application", initMongo.get("application")));
            mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(initMongo.get("dbName")).getCollection(initMongo.get("collectionName")).deleteMany(bson);
        }
        log.info("更新mongo数据");
        // Every bundle document is inserted after its _id is removed and its version set. Its
        // application field stays as the bundle gave it.
        myDocumentList.forEach(myDocument -> {
            Document document = Document.parse(myDocument.getDocument());
            document.remove("_id");
            document.put("version", application.getVersion());
            mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(myDocument.getDbName()).getCollection(myDocument.getColName()).insertOne(document);
        });
        log.info("更新demo_data数据至" + application.getVersion() + "完成");
    }

    /**
     * Looks up an AppEntity by code in any version and returns the namespace from the first row.
     * If several nodes share the code, the query leaves unspecified which one comes first. When no
     * node matches, the failure is recorded on the publish event and thrown.
     */
    private String getNameSpace(String applicationCode, Application application) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("appCode", applicationCode);
        List<Map<String, Object>> appResult = Neo4jManager.getNeo4jManager().ExecuteQuery("match (app:AppEntity) where app.code=$appCode return app.namespace as nameSpace", param);
        Iterator<Map<String, Object>> iterator = appResult.iterator();
        if (iterator.hasNext()) {
            Map<String, Object> next = iterator.next();
            return (String) next.get("nameSpace");
        } else {
            RuntimeException exception = new RuntimeException("The application to be published does not exist. Please check the input parameters");
            deployerProgressService.updatePublishEvent(application, exception);
            throw exception;
        }
    }

    @Override
    public void runDemoTagData(MyDesignerData myTagData, Application application) {
        log.info("更新tag_data数据至" + application.getVersion());
        //收集taggingData的resourceId和tag-definition的code
        Set<String> resourceIdSet = myTagData.getMyDocumentList().stream().filter(myDocument -> "taggingData".equals(myDocument.getColName())).map(myDocument -> Document.parse(myDocument.getDocument()).getString("resourceId")).collect(Collectors.toSet());
        Set<String> tagDefinitionCodeSet = myTagData.getMyDocumentList().stream().filter(myDocument -> "tag-definition".equals(myDocument.getColName())).map(myDocument -> Document.parse(myDocument.getDocument()).getString("code")).collect(Collectors.toSet());

        //清理mongo
        log.info("清除mongo数据" + resourceIdSet + ": " + application.getVersion());
        resourceIdSet.forEach(resourceId -> {
            Bson bson = Filters.and(Filters.eq("version", application.getVersion()), Filters.eq("resourceId", resourceId));
            mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("tagSystem").getCollection("taggingData").deleteMany(bson);
        });
        // In DEV every incoming definition code is deleted first, so the inserts below cannot
        // leave two documents with the same code.
        if ("DEV".equals(environment)) {
            tagDefinitionCodeSet.forEach(tagDefinitionCode -> {
                Bson bson = Filters.eq("code", tagDefinitionCode);
                mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("uibot_tag").getCollection("tag-definition").deleteMany(bson);
            });
        }
        log.info("更新mongo数据");
        myTagData.getMyDocumentList().forEach(myDocument -> {
            if ("tag-definition".equals(myDocument.getColName())) {
                Document document = Document.parse(myDocument.getDocument());
                if ("DEV".equals(environment)) {
                    document.remove("_id");
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("uibot_tag").getCollection("tag-definition").insertOne(document);
                } else {
                    // Updates the document with the same code, or inserts it when none exists,
                    // through upsert. _id is removed before the $set because an existing
                    // document's _id cannot be changed. Fields missing from the bundle document
                    // stay on the stored one.
                    Bson filter = Filters.eq("code", document.getString("code"));
                    document.remove("_id");
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("uibot_tag").getCollection("tag-definition").updateOne(filter, new Document("$set", document), new UpdateOptions().upsert(true));
                }
            } else {
                if ("taggingData".equals(myDocument.getColName())) {
                    Document document = Document.parse(myDocument.getDocument());
                    document.remove("_id");
                    // taggingData documents get this version, matching the version the earlier
                    // delete used.
                    document.put("version", application.getVersion());
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("tagSystem").getCollection("taggingData").insertOne(document);
                }
            }
        });

        //清理neo4j
        log.info("更新neo4j数据");
        List<Long> tagIdList = myTagData.getTagDetailList().stream().map(TagDetailDO::getTagId).collect(Collectors.toList());
        HashMap<String, Object> param = new HashMap<>();
        param.put("version", application.getVersion());
        param.put("tagIdList", tagIdList);
        List<Map<String, Object>> tagResult = Neo4jManager.getNeo4jManager().ExecuteQuery("match(tag:Tag) where tag.version=$version and tag.id in $tagIdList return tag.id as tagId,tag.code as tagCode,tag.category as tagCategory", param);
        List<TagDetailDO> tagDetailList = myTagData.getTagDetailList();
        // Compares each detail with the Tag nodes that already exist at this version. Outside DEV,
        // a detail that matches is removed from myTagData's own list, so that tag is neither
        // deleted nor created again below.
        for (Iterator<TagDetailDO> iterator = tagDetailList.iterator(); iterator.hasNext(); ) {
            TagDetailDO tagDetail = iterator.next();
            for (Map<String, Object> tag : tagResult) {
                if (tag.get("tagId").equals(tagDetail.getTagId())) {
                    if (!"DEV".equals(environment)) {
                        iterator.remove();
                        break;
                    }
                    log.info("清除neo4j数据: " + tag.get("tagId"));
                    HashMap<String, Object> param2 = new HashMap<>();
                    param2.put("version", application.getVersion());
                    param2.put("id", tag.get("tagId"));
                    // The optional match lets a tag with no translations still be deleted. Detach
                    // delete also removes its USE edges, which the steps below rebuild.
                    Neo4jManager.getNeo4jManager().ExecuteNoQuery("match(tag:Tag) where tag.version=$version and tag.id = $id optional match (tag)-[:TRANSLATION]->(language:Language)  detach delete tag,language", param2);
                    break;
                }
            }
        }

        //import
        tagDetailList.forEach(tagDetail -> {
            HashMap<String, Object> param1 = new HashMap<>();
            param1.put("tagCode", tagDetail.getCode());
            param1.put("tagName", tagDetail.getName());
            param1.put("tagId", tagDetail.getTagId());
            param1.put("tagCategory", tagDetail.getCategory());
            param1.put("version", application.getVersion());
            // Every created tag has scope ['column'] and status 1. Its id, code, name and category
            // come from the detail.
            Neo4jManager.getNeo4jManager().ExecuteNoQuery("create (tag:Tag{code:$tagCode,scope:['column'],name:$tagName,id:$tagId,category:$tagCategory,version:$version,status:1})", param1);
            // Translations are created only for non-empty names, each as a Language node linked
            // from the Tag node of this version.
            if (!StringUtils.isEmpty(tagDetail.getEnName())) {
                HashMap<String, Object> param2 = new HashMap<>();
                param2.put("tagId", tagDetail.getTagId());
                param2.put("locale", "en_US");
                param2.put("name", tagDetail.getEnName());
                param2.put("version", application.getVersion());
                Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (tag:Tag {id:$tagId,version:$version}) create (tag)-[:TRANSLATION]->(:Language {locale:$locale,name:$name,version:$version})", param2);
            }
            if (!StringUtils.isEmpty(tagDetail.getTwName())) {
                HashMap<String, Object> param3 = new HashMap<>();
                param3.put("tagId", tagDetail.getTagId());
                param3.put("locale", "zh_TW");
                param3.put("name", tagDetail.getTwName());
                param3.put("version", application.getVersion());
                Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (tag:Tag {id:$tagId,version:$version}) create (tag)-[:TRANSLATION]->(:Language {locale:$locale,name:$name,version:$version})", param3);
            }
        });

        List<TagDetailDO> activityTag = tagDetailList.stream().filter(tagDetail -> "ACTIVITY".equals(tagDetail.getCategory())).collect(Collectors.toList());
        activityTag.forEach(tagDetail -> {
            HashMap<String, Object> param4 = new HashMap<>();
            param4.put("tagId", tagDetail.getTagId());
            param4.put("relatedId", tagDetail.getCode());
            param4.put("version", application.getVersion());
            // Each ACTIVITY tag gets a newly created RelatedObject whose id is the tag's code.
            // create is used rather than merge, so running this twice produces a second related
            // object.
            Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (tag:Tag {id:$tagId,version:$version}) create (related:RelatedObject {id:$relatedId,version:$version})-[:USE]->(tag)", param4);
        });

        List<TagDetailDO> roleActivityTag = tagDetailList.stream().filter(tagDetail -> "ROLE__ACTIVITY".equals(tagDetail.getCategory())).collect(Collectors.toList());
        roleActivityTag.forEach(tagDetail -> {
            // Example: code "performer__approve" gives relatedId "performer". A code without "__"
            // is used whole. The USE edge is merged only when a RelatedObject with that id already
            // exists at this version.
            String relatedId = tagDetail.getCode().split("__")[0];
            HashMap<String, Object> param5 = new HashMap<>();
            param5.put("tagId", tagDetail.getTagId());
            param5.put("relatedId", relatedId);
            param5.put("version", application.getVersion());
            Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (tag:Tag {id:$tagId,version:$version}) match (related:RelatedObject {id:$relatedId,version:$version}) merge (related)-[:USE]->(tag)", param5);
        });

        log.info("更新tag_data数据至" + application.getVersion() + "完成");
    }

    @Override
    public List<String> getTenantListByApplication(String applicationCode) {
        List<String> tenantList = new ArrayList<>();
        String prodVersion = deployerProgressService.getProdVersion();
        HashMap<String, Object> param = new HashMap<>();
        param.put("version", prodVersion);
        param.put("applicationCode", applicationCode);
        List<Map<String, Object>> tenantListResult = Neo4jManager.getNeo4jManager().ExecuteQuery("match (tenant:TenantEntity)-[:USE]->(app:AppEntity) where tenant.version=$version and app.code=$applicationCode return tenant.tenantId as tenantId", param);
        tenantListResult.forEach(tenantResult -> {
            tenantList.add((String) tenantResult.get("tenantId"));
        });
        log.info("获取正式区{}租户信息:{}", applicationCode, tenantList);
        return tenantList;
    }

    @Override
    public String getTemplateTenantByApplicationAndTenant(String applicationCode, Application application, String tenantId) {
        log.info("通过应用地端产品查找模板租户信息");
        List<String> cloudProductNamesWithRetry;
        try {
            cloudProductNamesWithRetry = espService.getCloudProductNames(tenantId);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            RuntimeException exception = new RuntimeException("Failed to query the tenant's local product information");
            deployerProgressService.updatePublishEvent(application, exception);
            throw exception;
        }
        List<String> templateTenant = findTemplateTenant(cloudProductNamesWithRetry, applicationCode);
        log.info("通过应用地端产品查找模板租户信息:{}", templateTenant);
        if (templateTenant != null && templateTenant.size() == 1) {
            return templateTenant.get(0);
        } else {
            RuntimeException exception = new RuntimeException("Find multiple or empty template tenants through the application's local product:" + templateTenant);
            deployerProgressService.updatePublishEvent(application, exception);
            throw exception;
        }
    }

    @Override
    public List<String> findTemplateTenant(List<String> products, String appCode) {
        log.info("findTemplateTenant appCode:{}, products:{}", appCode, products);
        if (CollectionUtils.isEmpty(products)) {
            return null;
        }
        List<String> resultList = new ArrayList<>();
        Bson bson = Filters.and(Filters.eq("app", appCode), Filters.in("product", products));
        FindIterable<Document> documents = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("knowledgegraphSystem").getCollection("productTemplateTenant").find(bson);
        documents.forEach(document -> {
            resultList.add(document.getString("tenantId"));
        });
        return resultList;
    }

    @Override
    public void modifyDifferenceData(String applicationCode, String version) {
        //为performer__/charge__开头的ROLE__ACTIVITY标签补建与RelatedObject的USE关系
        HashMap<String, Object> param = new HashMap<>();
        param.put("version", version);
        param.put("applicationCode", applicationCode);
        // Example: a ROLE__ACTIVITY Tag with code "performer__x" in this namespace and version
        // gets a USE edge from the RelatedObject whose id is "performer". merge keeps a repeated
        // call from adding a second edge.
        Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (tag:Tag) where tag.version=$version and tag.athena_namespace=$applicationCode and tag.category='ROLE__ACTIVITY' and tag.code starts with 'performer__' match (relatedObject:RelatedObject) where relatedObject.id='performer' and relatedObject.version=$version merge (relatedObject)-[:USE]->(tag)", param);
        Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (tag:Tag) where tag.version=$version and tag.athena_namespace=$applicationCode and tag.category='ROLE__ACTIVITY' and tag.code starts with 'charge__' match (relatedObject:RelatedObject) where relatedObject.id='charge' and relatedObject.version=$version merge (relatedObject)-[:USE]->(tag)", param);
    }

    @Override
    public void publishAthenaDataJustForCompare(String application, String version) {
        executeNeo4jDataJustForCompare(application, version);
        executeMongoDataJustForCompare(application, version);
    }

    /**
     * Unlike executeNeo4jData, this variant removes system-level nodes by nameSpace and then by
     * athena_namespace. It also accepts a missing or empty neo4j folder, in which case the
     * relation step gets an empty map and writes nothing.
     */
    private void executeNeo4jDataJustForCompare(String application, String version) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("application", application);
        //存放所有带着关系的节点，及其关系信息
        Map<JSONObject, JSONArray> relationTableMap = new HashMap<>();
        //存放neo4j类型和其主键对应map
        JSONObject neo4jNodeKeyJson = FileUtils.readObjectFromFilePath("neo4jNodeKey.json", JSONObject.class);
        //删除该应用下系统级（无租户或SYSTEM租户）的旧节点
        Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (node{nameSpace:$application}) where not any(label in labels(node) WHERE label in ['TenantEntity','AppEntity']) and (node.tenantId=\"SYSTEM\" or node.tenantId is null) detach delete node", param);
        Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (node{athena_namespace:$application}) where not any(label in labels(node) WHERE label in ['TenantEntity','AppEntity']) and (node.tenantId=\"SYSTEM\" or node.tenantId is null) detach delete node", param);
        File applicationFile = SafeFileUtils.createFile(FileUtils.gitFilePath + "athenaData/" + application + "/neo4j");
        File[] labelsFile = applicationFile.listFiles();
        if (labelsFile != null && labelsFile.length > 0) {
            for (File labelFile : labelsFile) {
                //label下可能是节点，也可能是子label文件夹
                String labelName = labelFile.getName();
                String labelPK = neo4jNodeKeyJson.getString(labelName);
                if (StringUtils.isEmpty(labelPK)) {
                    throw new BusinessException("Please add corresponding PK of " + labelName);
                }
                File[] subLabelsOrNodesFile = labelFile.listFiles();
                for (File subLabelOrNodeFile : subLabelsOrNodesFile) {
                    executeNode(subLabelOrNodeFile, application, version, labelPK, relationTableMap);
                }
            }
        }
        executeNodeRelationTable(neo4jNodeKeyJson, relationTableMap);
        log.info("Neo4j OK");
    }

    /**
     * Clears every document whose athena_namespace is the application, with no tenant condition,
     * then inserts the files with their original application field removed. Stored documents here
     * carry only athena_namespace and version to identify them.
     */
    private void executeMongoDataJustForCompare(String application, String version) {
        File applicationFile = SafeFileUtils.createFile(FileUtils.gitFilePath + "athenaData/" + application + "/mongo");
        File[] mongoDbsFile = applicationFile.listFiles();
        for (File mongoDbFile : mongoDbsFile) {
            String dbName = mongoDbFile.getName();
            File[] mongoCollectionsFile = mongoDbFile.listFiles();
            for (File mongoCollectionFile : mongoCollectionsFile) {
                mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(mongoCollectionFile.getName())
                        .deleteMany(new BasicDBObject("athena_namespace", application));
                File[] mongoDocumentsFile = mongoCollectionFile.listFiles();
                for (File mongoDocumentFile : mongoDocumentsFile) {
                    JSONObject mongoDocument = FileUtils.readObjectFromFilePath2(mongoDocumentFile.getPath(), JSONObject.class);
                    Document document = Document.parse(mongoDocument.toString());
                    document.remove("_id");//取出mongoId
                    document.remove("application");//取出原始application
                    document.remove("isMigrate");
                    document.put("athena_namespace", application);
                    document.put("version", version);
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(mongoCollectionFile.getName()).insertOne(document);
                }
            }
        }
        log.info("Mongo OK");
    }

    @Override
    public void publishTransferDataToRuntimeDb(String application, String version) {
        executeNeo4jDataJustForTransferData(application, version);
        executeMongoDataJustForTransferData(application, version);
    }

    private void executeNeo4jDataJustForTransferData(String application, String version) {
        //存放所有带着关系的节点，及其关系信息
        Map<JSONObject, JSONArray> relationTableMap = new HashMap<>();
        //存放neo4j类型和其主键对应map
        JSONObject neo4jNodeKeyJson = FileUtils.readObjectFromFilePath("neo4jNodeKey.json", JSONObject.class);
        // The resolved name is used only for the nameSpace-based delete. The param entry is then
        // overwritten with the code before the athena_namespace delete, so the order of these
        // statements matters.
        String applicationNew = compareService.getApplicationByAppCode(application);
        HashMap<String, Object> param = new HashMap<>();
        param.put("application", applicationNew);
        Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (node{nameSpace:$application}) where not any(label in labels(node) WHERE label in ['TenantEntity','AppEntity']) and (node.tenantId=\"SYSTEM\" or node.tenantId is null) detach delete node", param);
        param.put("application", application);
        Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (node{athena_namespace:$application}) where not any(label in labels(node) WHERE label in ['TenantEntity','AppEntity']) and (node.tenantId=\"SYSTEM\" or node.tenantId is null) detach delete node", param);
        File applicationFile = SafeFileUtils.createFile(FileUtils.gitFilePath + "athenaData/" + application + "/neo4j");
        File[] labelsFile = applicationFile.listFiles();
        if (labelsFile != null && labelsFile.length > 0) {
            for (File labelFile : labelsFile) {
                //label下可能是节点，也可能是子label文件夹
                String labelName = labelFile.getName();
                String labelPK = neo4jNodeKeyJson.getString(labelName);
                if (StringUtils.isEmpty(labelPK)) {
                    throw new BusinessException("Please add corresponding PK of " + labelName);
                }
                File[] subLabelsOrNodesFile = labelFile.listFiles();
                for (File subLabelOrNodeFile : subLabelsOrNodesFile) {
                    executeNode(subLabelOrNodeFile, application, version, labelPK, relationTableMap);
                }
            }
        }
        executeNodeRelationTable(neo4jNodeKeyJson, relationTableMap);
        log.info("Neo4j OK");
    }

    private void executeMongoDataJustForTransferData(String application, String version) {
        File applicationFile = SafeFileUtils.createFile(FileUtils.gitFilePath + "athenaData/" + application + "/mongo");
        File[] mongoDbsFile = applicationFile.listFiles();
        for (File mongoDbFile : mongoDbsFile) {
            String dbName = mongoDbFile.getName();
            File[] mongoCollectionsFile = mongoDbFile.listFiles();
            for (File mongoCollectionFile : mongoCollectionsFile) {
                // The name is resolved again for every collection folder. The delete removes
                // system-level documents whose application is the resolved name or whose
                // athena_namespace is the code.
                String applicationNew = compareService.getApplicationByAppCode(application);
                mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(mongoCollectionFile.getName())
                        .deleteMany(Filters.and(Filters.or(Filters.eq("application", applicationNew), Filters.eq("athena_namespace", application)), Filters.or(Filters.eq("tenantId", null), Filters.and(Filters.ne("tenantId", null), Filters.eq("tenantId", "SYSTEM")))));
                File[] mongoDocumentsFile = mongoCollectionFile.listFiles();
                for (File mongoDocumentFile : mongoDocumentsFile) {
                    JSONObject mongoDocument = FileUtils.readObjectFromFilePath2(mongoDocumentFile.getPath(), JSONObject.class);
                    Document document = Document.parse(mongoDocument.toString());
                    document.remove("_id");//取出mongoId
                    document.remove("isMigrate");
                    // The file's application field is dropped, so the inserted documents are found
                    // by athena_namespace, not by application.
                    document.remove("application");//取出原始application
                    document.put("athena_namespace", application);
                    document.put("version", version);
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(mongoCollectionFile.getName()).insertOne(document);
                }
            }
        }
        log.info("Mongo OK");
    }
}
