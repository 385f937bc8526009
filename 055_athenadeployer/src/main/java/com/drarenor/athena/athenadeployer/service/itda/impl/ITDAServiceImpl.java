/*
 * Publishes an ITDA data package, identified by its code, from the ITDA Mongo source into target
 * Mongo databases and a Neo4j graph, links it to tenants, and pushes its monitor rules to the KM
 * service. A publish runs in a fixed order. First, the package's earlier copy at version 1.0 is
 * deleted from Mongo and Neo4j. Then every source collection is copied in again, graph
 * relationships are merged, tenant nodes are linked to the new Action and MonitorRule nodes, and
 * one config per tenant and rule is posted to KM. The remaining methods query tenants, read or set
 * each tenant's rule status in KM, and record and list publish history.
 */
package com.drarenor.athena.athenadeployer.service.itda.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.config.ModuleConfig;
import com.drarenor.athena.athenadeployer.config.neo4j.Neo4jManager;
import com.drarenor.athena.athenadeployer.dto.itda.ITDAPublishHistoryDTO;
import com.drarenor.athena.athenadeployer.dto.itda.PublishITDADTO;
import com.drarenor.athena.athenadeployer.service.IAMService;
import com.drarenor.athena.athenadeployer.service.itda.ITDAService;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.log4j.Log4j2;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestTemplate;

/**
 * Spring service that keeps no state of its own beyond the injected templates and clients, so each
 * call works only from its arguments and the stores it reads.
 */
@Service
@Log4j2
public class ITDAServiceImpl implements ITDAService{

    /**
     * Source of the package: every collection read in publishITDAAthenaData is filtered by
     * dataPackageItda on this template.
     */
    @Resource(name = "itdaMongoTemplate")
    private MongoTemplate itdaMongoTemplate;

    /**
     * Holds only the ITDAPublishHistory collection, which the two history methods write and read.
     */
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate deployerMongoTemplate;

    /**
     * Target of publishing: its database factory is asked for the database named in each data
     * entry, so one template reaches datamap, preset and knowledgegraphSystem.
     */
    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Supplies the KM domain that prefixes every REST URL built here.
     */
    @Autowired
    private ModuleConfig moduleConfig;

    /**
     * Provides the token sent in the token header of the KM POST calls.
     */
    @Autowired
    private IAMService iamService;

    @Autowired
    private RestTemplate restTemplate;

    @Override
    public void publishITDAAthenaData(String code, List<String> tenantIdList){
        // Stamped on every copied document and graph node and used in every delete and match, so
        // each publish of a code replaces the same 1.0 copy.
        String ITDAversion = "1.0";
        Bson bson = Filters.and(Filters.eq("dataPackage_ITDA", code),Filters.eq("version",ITDAversion));
        // Looks for tasks already published to datamap.task for this code and version; the count
        // only decides which start message is logged below.
        FindIterable<Document> taskDocument = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("task").find(bson);
        AtomicInteger dataCount = new AtomicInteger();
        // A FindIterable has no size, so the count is taken by iterating the whole result.
        taskDocument.forEach(document -> {
            dataCount.getAndIncrement();
        });

        // Source documents carry the code under dataPackageItda, while copies in the target stores
        // carry it under dataPackage_ITDA.
        Bson itdaBson = Filters.eq("dataPackageItda", code);
        //存入mongo的itda所有数据
        List<Map<String,Object>> ITDAAthenaDataList = new ArrayList<>();

        // Each list entry holds a lazy FindIterable under data and its target under db. Neo4j
        // entries also hold labelPK, the property that keys the node, and Mongo entries hold the
        // target collection. No query runs until an entry is iterated.
        FindIterable<Document> action = itdaMongoTemplate.getCollection("action").find(itdaBson);
        Map<String,Object> actionMap = new HashMap<>();
        actionMap.put("data", action);
        actionMap.put("db","neo4j");
        actionMap.put("labelPK","actionId");
        ITDAAthenaDataList.add(actionMap);

        FindIterable<Document> activity = itdaMongoTemplate.getCollection("activity").find(itdaBson);
        Map<String,Object> activityMap = new HashMap<>();
        activityMap.put("data", activity);
        activityMap.put("db","datamap");
        activityMap.put("collection","activity");
        ITDAAthenaDataList.add(activityMap);

        FindIterable<Document> rules = itdaMongoTemplate.getCollection("rules").find(itdaBson);
        Map<String,Object> rulesMap = new HashMap<>();
        rulesMap.put("data", rules);
        rulesMap.put("db","preset");
        rulesMap.put("collection","rules");
        ITDAAthenaDataList.add(rulesMap);

        FindIterable<Document> bkInfo = itdaMongoTemplate.getCollection("bkInfo").find(itdaBson);
        Map<String,Object> bkInfoMap = new HashMap<>();
        bkInfoMap.put("data", bkInfo);
        bkInfoMap.put("db","knowledgegraphSystem");
        bkInfoMap.put("collection","bkInfo");
        ITDAAthenaDataList.add(bkInfoMap);

        FindIterable<Document> dataDescription = itdaMongoTemplate.getCollection("dataDescription").find(itdaBson);
        Map<String,Object> dataDescriptionMap = new HashMap<>();
        dataDescriptionMap.put("data", dataDescription);
        dataDescriptionMap.put("db","datamap");
        dataDescriptionMap.put("collection","dataDescription");
        ITDAAthenaDataList.add(dataDescriptionMap);

        FindIterable<Document> dataState = itdaMongoTemplate.getCollection("dataState").find(itdaBson);
        Map<String,Object> dataStateMap = new HashMap<>();
        dataStateMap.put("data", dataState);
        dataStateMap.put("db","datamap");
        dataStateMap.put("collection","dataState");
        ITDAAthenaDataList.add(dataStateMap);

        FindIterable<Document> flowGraph = itdaMongoTemplate.getCollection("flowGraph").find(itdaBson);
        Map<String,Object> flowGraphMap = new HashMap<>();
        flowGraphMap.put("data", flowGraph);
        flowGraphMap.put("db","datamap");
        flowGraphMap.put("collection","flowGraph");
        ITDAAthenaDataList.add(flowGraphMap);

        FindIterable<Document> monitorRuleAdapter = itdaMongoTemplate.getCollection("monitorRuleAdapter").find(itdaBson);
        Map<String,Object> monitorRuleAdapterMap = new HashMap<>();
        monitorRuleAdapterMap.put("data", monitorRuleAdapter);
        monitorRuleAdapterMap.put("db","datamap");
        monitorRuleAdapterMap.put("collection","monitorRuleAdapter");
        ITDAAthenaDataList.add(monitorRuleAdapterMap);

        FindIterable<Document> monitorRuleProduct = itdaMongoTemplate.getCollection("monitorRuleProduct").find(itdaBson);
        Map<String,Object> monitorRuleProductMap = new HashMap<>();
        monitorRuleProductMap.put("data", monitorRuleProduct);
        monitorRuleProductMap.put("db","knowledgegraphSystem");
        // The source monitorRuleProduct collection is copied into a differently named target
        // collection, monitorRuleProductConfig.
        monitorRuleProductMap.put("collection","monitorRuleProductConfig");
        ITDAAthenaDataList.add(monitorRuleProductMap);

        FindIterable<Document> monitorRule = itdaMongoTemplate.getCollection("monitorRule").find(itdaBson);
        Map<String,Object> monitorRuleMap = new HashMap<>();
        monitorRuleMap.put("data", monitorRule);
        monitorRuleMap.put("db","neo4j");
        // MonitorRule nodes are keyed by code, matching the MonitorRule key used later when
        // relationships are built.
        monitorRuleMap.put("labelPK","code");
        ITDAAthenaDataList.add(monitorRuleMap);

        FindIterable<Document> pageView = itdaMongoTemplate.getCollection("pageView").find(itdaBson);
        Map<String,Object> pageViewMap = new HashMap<>();
        pageViewMap.put("data", pageView);
        pageViewMap.put("db","datamap");
        pageViewMap.put("collection","pageView");
        ITDAAthenaDataList.add(pageViewMap);

        FindIterable<Document> project = itdaMongoTemplate.getCollection("project").find(itdaBson);
        Map<String,Object> projectMap = new HashMap<>();
        projectMap.put("data", project);
        projectMap.put("db","datamap");
        projectMap.put("collection","project");
        ITDAAthenaDataList.add(projectMap);

        FindIterable<Document> task = itdaMongoTemplate.getCollection("task").find(itdaBson);
        Map<String,Object> taskMap = new HashMap<>();
        taskMap.put("data", task);
        taskMap.put("db","datamap");
        taskMap.put("collection","task");
        ITDAAthenaDataList.add(taskMap);

        // Zero task documents with this code and version is logged as a first publish; both paths
        // delete earlier copies before reinserting, since a package without tasks leaves no count.
        if(dataCount.get()<1) {
            log.info("===========开始新增ITDA:"+code+"==========");
        }else{
            log.info("===========开始更新ITDA:"+code+"==========");
        }
        // Must run before the tenant links are made, because the detach delete inside it also
        // removes old tenant relationships.
        this.updateITDAAthenaData(ITDAAthenaDataList,code,ITDAversion);

        log.info("===========开始更新ITDA租户绑定关系==========");
        this.createTenantEntityDependency(code,tenantIdList,ITDAversion);

        log.info("===========更新侦测==========");
        // Each iteration of a FindIterable opens a new cursor, so the rule and product iterables
        // are read again from the ITDA source here.
        this.updateMonitorRule(code,tenantIdList,monitorRule,monitorRuleProduct);

    }

    /**
     * Posts one KM config per tenant and rule, so 2 tenants and 3 rules make 6 POST calls, all
     * with status 1 and one token fetched up front. A rule's product name comes from scanning
     * every product document whose monitorRuleId equals the rule's code. The last match wins, and
     * the name stays empty when none matches.
     */
    private void updateMonitorRule(String code, List<String> tenantIdList, FindIterable<Document> monitorRule, FindIterable<Document> monitorRuleProduct) {
        String tenantToken = iamService.getTenantToken();
        tenantIdList.forEach(tenantId->{
            monitorRule.forEach(document->{
                AtomicReference<String> productName = new AtomicReference<>("");
                monitorRuleProduct.forEach(documentProduct->{
                    if(documentProduct.get("monitorRuleId").equals(document.get("code"))){
                        productName.set(documentProduct.getString("productName"));
                    }
                });
                // The token is shared by every call; only the routerKey header and the tenantId
                // field change from tenant to tenant.
                String url = moduleConfig.getKm().getDomain() + "/restful/service/knowledgegraph/MonitorRuleConfig";
                HttpHeaders httpHeaders = new HttpHeaders();
                MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
                httpHeaders.setContentType(type);
                httpHeaders.add("token",tenantToken);
                httpHeaders.add("routerKey",tenantId);
                JSONObject body = new JSONObject();
                JSONObject config = new JSONObject();
                config.put("configId","configId");
                config.put("tenantId",tenantId);
                config.put("monitorRuleId",document.get("code"));
                config.put("productName",productName.get());
                config.put("status",1);
                // The source keeps standardPollingRule as a JSON string, and it is sent parsed, as
                // a nested object.
                config.put("standardPollingRule",JSONObject.parseObject((String) document.get("standardPollingRule")));
                body.put("config",config);
                HttpEntity<JSONObject> httpEntity = new HttpEntity<>(body, httpHeaders);
                log.info("km updateMonitorRule request:{}", httpEntity);
                ResponseEntity<Object> exchange = restTemplate.exchange(url, HttpMethod.POST, httpEntity, Object.class);
                log.info("km updateMonitorRule response:{}", exchange);
            });
        });
    }

    /**
     * Writes every list entry to its target. Neo4j entries become nodes through executeNode; the
     * others are inserted one by one into db.collection with dataPackage_ITDA, athena_namespace
     * ITDA and version added. Relationship tables found on nodes are collected first and merged
     * only after all nodes exist, so a relationship can point at a node created by a later entry.
     */
    public void addITDAAthenaData(List<Map<String,Object>> ITDAAthenaDataList, String code,String ITDAversion){
        Map<JSONObject,JSONArray> relationTableMap = new HashMap<>();
        ITDAAthenaDataList.forEach(ITDAAthenaData->{
            AtomicBoolean hasData = new AtomicBoolean(false);
            FindIterable<Document> documents = (FindIterable<Document>) ITDAAthenaData.get("data");
            String db = (String) ITDAAthenaData.get("db");
            if("neo4j".equals(db)){
                String labelPK = (String) ITDAAthenaData.get("labelPK");
                for (Document document : documents) {
                    hasData.set(true);
                    // Dropped so that _id does not become a node property.
                    document.remove("_id");
                    String json = document.toJson();
                    this.executeNode(json, code, labelPK, ITDAversion,relationTableMap);
                }
            }else{
                String collection = (String) ITDAAthenaData.get("collection");
                //mongo数据存入
                for (Document document : documents) {
                    hasData.set(true);
                    // Dropped so the target collection assigns its own _id to the copy.
                    document.remove("_id");
                    document.put("dataPackage_ITDA", code);
                    document.put("athena_namespace", "ITDA");
                    document.put("version", ITDAversion);
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(db).getCollection(collection).insertOne(document);
                }
            }

            // An entry whose query returned nothing is only logged, not treated as an error.
            if(!hasData.get()){
                log.info("==========="+ITDAAthenaData.get("db")+ITDAAthenaData.get("collection")+ITDAAthenaData.get("labelPK")+"数据获取为空请检查==========");
            }
        });

        // Maps each node label to the property that identifies it; only Action and MonitorRule are
        // listed, matching the two Neo4j entries built in publishITDAAthenaData.
        JSONObject neo4jNodeKeyJson = new JSONObject();
        neo4jNodeKeyJson.put("Action","actionId");
        neo4jNodeKeyJson.put("MonitorRule","code");

        this.executeNodeRelationTable(neo4jNodeKeyJson,relationTableMap);
    }

    /**
     * Removes the earlier copy of the code at this version from every Mongo target and from Neo4j,
     * then rewrites it through addITDAAthenaData. The Mongo delete filters on the same
     * dataPackage_ITDA and version stamps that the insert adds, so a repeat publish replaces
     * documents rather than adding to them.
     */
    public void updateITDAAthenaData(List<Map<String,Object>> ITDAAthenaDataList, String code,String ITDAversion){
        //mongo数据删除
        ITDAAthenaDataList.forEach(ITDAAthenaData->{
            FindIterable<Document> documents = (FindIterable<Document>) ITDAAthenaData.get("data");
            String db = (String) ITDAAthenaData.get("db");
            if(!"neo4j".equals(db)){
                String collection = (String) ITDAAthenaData.get("collection");
                Bson itdaBson = Filters.and(Filters.eq("dataPackage_ITDA", code),Filters.eq("version",ITDAversion));
                mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(db).getCollection(collection).deleteMany(itdaBson);
            }
        });

        //neo4j数据删除
        Map<String, Object> param = new HashMap<>();
        param.put("dataPackage_ITDA",code);
        param.put("version",ITDAversion);
        // Nodes labelled TenantEntity or AppEntity are kept even if they carry the package stamps.
        // Detach delete also drops every relationship of the deleted nodes, including their tenant
        // links.
        Neo4jManager.getNeo4jManager().ExecuteNoQuery("match (node{athena_namespace:'ITDA',dataPackage_ITDA:$dataPackage_ITDA,version:$version}) where not any(label in labels(node) WHERE label in ['TenantEntity','AppEntity']) detach delete node",param);

        this.addITDAAthenaData(ITDAAthenaDataList,code,ITDAversion);
    }

    /**
     * Builds one create statement from a node document. Each entry of labels becomes a quoted
     * label, and every other property except application, version, nameSpace, labels and
     * relationTable becomes a node property. Numbers and booleans are written inline and all other
     * values go through numbered parameters. For example, {labels:["Action"], actionId:"a1",
     * weight:2} gives create (node:`Action`{`actionId`:$p0,`weight`:2,...}) with p0 = a1, with
     * properties in the map's iteration order.
     */
    private void executeNode(String node, String code, String labelPK, String version, Map<JSONObject,JSONArray> relationTableMap) {
        JSONObject nodeJson = JSON.parseObject(node);
        JSONArray labels = nodeJson.getJSONArray("labels");
        JSONArray relationTables = nodeJson.getJSONArray("relationTable");
        StringBuffer nodeCypher = new StringBuffer("create (node");
        Map<String, Object> param = new HashMap<>();
        labels.forEach(label -> {
            nodeCypher.append(String.format(":%s", quoteName(label)));
        });
        nodeCypher.append("{");
        Set<Map.Entry<String, Object>> nodeProperties = nodeJson.entrySet();
        nodeProperties.stream().filter(nodeProperty->
                !"application".equals(nodeProperty.getKey()) &&
                !"version".equals(nodeProperty.getKey()) &&
                !"nameSpace".equals(nodeProperty.getKey()) &&
                !"labels".equals(nodeProperty.getKey()) &&
                !"relationTable".equals(nodeProperty.getKey())
        ).forEach(nodeProperty -> {
            Object value = nodeProperty.getValue();
            if(value instanceof Number || value instanceof Boolean){
                nodeCypher.append(String.format("%s:%s,",quoteName(nodeProperty.getKey()),value));
            }else{
                // The name is taken from the map size before the put, giving p0, p1 and so on.
                // itdaCode and itdaVersion are added only after the loop, so they do not shift
                // this numbering.
                String paramName = "p" + param.size();
                nodeCypher.append(String.format("%s:$%s,",quoteName(nodeProperty.getKey()),paramName));
                param.put(paramName, value);
            }
        });
        // tenantId is set to the package code, and the version parameter takes the place of the
        // excluded version property.
        nodeCypher.append("athena_namespace:'ITDA',dataPackage_ITDA:$itdaCode,tenantId:$itdaCode,version:$itdaVersion})");
        param.put("itdaCode", code);
        param.put("itdaVersion", version);
        Neo4jManager.getNeo4jManager().ExecuteNoQuery(nodeCypher.toString(), param);

        // The node is remembered by its first label and the value of its labelPK property. A later
        // node with the same label and key replaces the earlier map entry, and nodes without a
        // relationTable are not stored.
        JSONObject nodeKey = new JSONObject();
        nodeKey.put("label",labels.get(0));
        nodeKey.put("labelPK",nodeJson.get(labelPK));
        if (relationTables != null) {
            relationTableMap.put(nodeKey,relationTables);
        }
    }

    /**
     * For each stored node and each element of its relationTable (targetLabel, targetId, type),
     * merges a relationship of that type from the node to the target. Both ends are found by the
     * key property that neo4jNodeKeyJson gives for their label. For example, a MonitorRule with
     * code m1 and entry {targetLabel:Action, targetId:a1, type:USE} matches the Action whose
     * actionId is a1. Only the source node must be in the ITDA namespace.
     */
    private void executeNodeRelationTable(JSONObject neo4jNodeKeyJson, Map<JSONObject,JSONArray> relationTableMap){
        for (Map.Entry<JSONObject, JSONArray> entry : relationTableMap.entrySet()) {
            JSONObject fromNodeJson = entry.getKey();
            JSONArray toNodesJson = entry.getValue();
            toNodesJson.forEach(toNodeJson->{
                String cypher = String.format("match (fromNode:%s) where fromNode.%s=$fromId and fromNode.athena_namespace='ITDA' match(toNode:%s) where toNode.%s=$toId merge (fromNode)-[:%s]->(toNode)",quoteName(fromNodeJson.get("label")),quoteName(neo4jNodeKeyJson.getString(fromNodeJson.getString("label"))),quoteName(((JSONObject)toNodeJson).get("targetLabel")),quoteName(neo4jNodeKeyJson.getString(((JSONObject)toNodeJson).getString("targetLabel"))),quoteName(((JSONObject)toNodeJson).get("type")));
                Map<String, Object> param = new HashMap<>();
                // Both ids are sent as strings through String.valueOf.
                param.put("fromId", String.valueOf(fromNodeJson.get("labelPK")));
                param.put("toId", String.valueOf(((JSONObject)toNodeJson).get("targetId")));
                Neo4jManager.getNeo4jManager().ExecuteNoQuery(cypher, param);
            });
        }
    }

    /**
     * Wraps a label, type or property name in backticks for Cypher and doubles any backtick
     * inside, so a`b becomes `a``b`. This is how names taken from documents enter statements where
     * parameters cannot be used.
     */
    private static String quoteName(Object name) {
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    /**
     * 创建TenantEntity与ITDA资料关系
     */
    private void createTenantEntityDependency(String code,List<String> tenantIdList,String ITDAversion){
        // Links each listed tenant to every Action node (ACTION) and MonitorRule node (USE) of
        // this code and version. Tenants without a TenantEntity node are skipped, and merge keeps
        // repeat publishes from doubling the links.
        Map<String, Object> param = new HashMap<>();
        param.put("tenantIdList",tenantIdList);
        param.put("code",code);
        param.put("version",ITDAversion);
        Neo4jManager.getNeo4jManager().ExecuteNoQuery("match(t:TenantEntity) where t.tenantId in $tenantIdList match(action:Action) where action.athena_namespace='ITDA' and action.dataPackage_ITDA=$code and action.version=$version merge (t)-[:ACTION]->(action)",param);
        Neo4jManager.getNeo4jManager().ExecuteNoQuery("match(t:TenantEntity) where t.tenantId in $tenantIdList match(monitorRule:MonitorRule) where monitorRule.athena_namespace='ITDA' and monitorRule.dataPackage_ITDA=$code and monitorRule.version=$version merge (t)-[:USE]->(monitorRule)",param);
    }

    @Override
    public List<String> getITDAPublishedTenantByCode(String code) {
        List tenantList = new ArrayList();
        Map<String, Object> param = new HashMap<>();
        param.put("code",code);
        // A tenant counts as published when a USE link exists to any MonitorRule of the code, at
        // any version. There is one row per matching link, so a tenant linked to several rules
        // appears more than once.
        List<Map<String, Object>> ITDATenantList = Neo4jManager.getNeo4jManager().ExecuteQuery("match(t:TenantEntity)-[:USE]->(monitorRule:MonitorRule) where monitorRule.athena_namespace='ITDA' and monitorRule.dataPackage_ITDA=$code return t.tenantId as tenantId", param);
        ITDATenantList.forEach(tenant->tenantList.add(tenant.get("tenantId")));
        return tenantList;
    }


    @Override
    public List<String> getITDAOpenTenantByCodeAndTenantList(String code,List<String> tenantIdList) {
        List<String> openTenantList = new ArrayList();
        tenantIdList.forEach(tenantId->{
            // Asks KM for each tenant's config of rule monitorRule_<code>; this GET sends no token
            // header, unlike the POST calls.
            String url = moduleConfig.getKm().getDomain() + "/restful/service/knowledgegraph/monitorRuleConfig?ruleId=monitorRule_"+code+"&tenantId="+tenantId;
            HttpHeaders httpHeaders = new HttpHeaders();
            MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
            httpHeaders.setContentType(type);
            HttpEntity<JSONObject> httpEntity = new HttpEntity<>(httpHeaders);
            ResponseEntity<Map> monitorRuleConfig = restTemplate.exchange(url, HttpMethod.GET, httpEntity, Map.class);
            log.info("km getMonitorRuleConfig response:{}", monitorRuleConfig);
            Object response = monitorRuleConfig.getBody().get("response");
            // An empty response means the rule has no config for this tenant, so the tenant is
            // left out.
            if (ObjectUtils.isEmpty(response)) {
            }else{
                // Only a status equal to the integer 1 counts as open, so a status of 0 also
                // leaves the tenant out.
                if(((Map) response).get("status").equals(1)){
                    openTenantList.add(tenantId);
                }
            }
        });
            return openTenantList;
    }

    @Override
    public void addITDAPublishHistory(String code, List<String> tenantIdList) {
        // Writes one history document per call, stamped with the current time; repeat publishes of
        // the same code and tenants are all kept.
        Document document = new Document();
        document.put("code",code);
        document.put("tenantList",tenantIdList);
        document.put("publishDate",new Date());
        deployerMongoTemplate.getCollection("ITDAPublishHistory").insertOne(document);
    }

    @Override
    public List<ITDAPublishHistoryDTO> getITDAPublishHistory(String code) {
        List ITDAPublishHistory = new ArrayList();
        Bson bson = Filters.eq("code",code);
        // Documents come back in query order with no sort applied. Each one is converted to the
        // DTO through its JSON form, so its field names must match the DTO's.
        FindIterable<Document> documents = deployerMongoTemplate.getCollection("ITDAPublishHistory").find(bson);
        documents.forEach(document->{
            ITDAPublishHistoryDTO itdaPublishHistoryDTO = JSONObject.parseObject(document.toJson(),ITDAPublishHistoryDTO.class);
            ITDAPublishHistory.add(itdaPublishHistoryDTO);
        });
        return ITDAPublishHistory;
    }

    /**
     * Sets the state of monitorRule_<code> for each tenant. The current config is read from KM,
     * and its productName and standardPollingRule are posted back with status 1 for state enable
     * and 0 for any other state.
     */
    @Override
    public void updateITDATenantState(PublishITDADTO publishITDADTO) {
        String tenantToken = iamService.getTenantToken();

        List<String> tenantIdList = publishITDADTO.getTenantId();
        for(String tenantId : tenantIdList){
            String getUrl = moduleConfig.getKm().getDomain() + "/restful/service/knowledgegraph/monitorRuleConfig?ruleId=monitorRule_"+publishITDADTO.getCode()+"&tenantId="+tenantId;
            HttpHeaders getHttpHeaders = new HttpHeaders();
            MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
            getHttpHeaders.setContentType(type);
            HttpEntity<JSONObject> getHttpEntity = new HttpEntity<>(getHttpHeaders);
            ResponseEntity<Map> monitorRuleConfig = restTemplate.exchange(getUrl, HttpMethod.GET, getHttpEntity, Map.class);
            log.info("km getMonitorRuleConfig response:{}", monitorRuleConfig);
            Object response = monitorRuleConfig.getBody().get("response");
            // A tenant with no config stops the loop with an exception; tenants earlier in the
            // list have already been updated and stay updated.
            if(ObjectUtils.isEmpty(response)){
                throw new IllegalArgumentException(tenantId + " is not published,"+publishITDADTO.getCode()+" is unable to open temporarily");
            }

            String url = moduleConfig.getKm().getDomain() + "/restful/service/knowledgegraph/MonitorRuleConfig";
            HttpHeaders httpHeaders = new HttpHeaders();
            httpHeaders.setContentType(type);
            httpHeaders.add("token",tenantToken);
            httpHeaders.add("routerKey",tenantId);
            JSONObject body = new JSONObject();
            JSONObject config = new JSONObject();
            config.put("configId","configId");
            config.put("tenantId",tenantId);
            config.put("monitorRuleId","monitorRule_" + publishITDADTO.getCode());
            config.put("productName",((Map)response).get("productName"));
            config.put("status","enable".equals(publishITDADTO.getState()) ? 1:0);
            config.put("standardPollingRule",((Map)response).get("standardPollingRule"));
            body.put("config",config);
            HttpEntity<JSONObject> httpEntity = new HttpEntity<>(body, httpHeaders);
            log.info("km updateMonitorRule request:{}", httpEntity);
            ResponseEntity<Object> exchange = restTemplate.exchange(url, HttpMethod.POST, httpEntity, Object.class);
            log.info("km updateMonitorRule response:{}", exchange);
        }
    }
}
