/*
 * Keeps links between released applications and shared data in a Neo4j graph, and keeps the
 * version tag of related MongoDB records. Each finder runs a read query on the primary driver. It
 * maps each row into a Relation through getRelationInCqlResult, using a per-label primary-key
 * property to identify each node. The delete and version-update paths build Cql statements and run
 * them through Neo4jMultipleUtil against both injected drivers. Each variant differs mainly in
 * whether the start node's namespace is inside or outside the released application list.
 * syncEspMetaData copies ESP API descriptions from MdcService into one EspAction node per API,
 * carrying enum keys over from any node already stored.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.drarenor.athena.athena_deployer_service.config.neo4j.Neo4jManager;
import com.drarenor.athena.athena_deployer_service.domain.action.ApiDataFieldMetadataDTO;
import com.drarenor.athena.athena_deployer_service.domain.action.ApiDataMetadataDTO;
import com.drarenor.athena.athena_deployer_service.domain.action.ApiInfoDTO;
import com.drarenor.athena.athena_deployer_service.domain.action.ApiMetadataDataDTO;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.Application2CommonRelation;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.Cql;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.FromNode;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.Relation;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.ToNode;
import com.drarenor.athena.athena_deployer_service.domain.param.Application2CommonRelationParam;
import com.drarenor.athena.athena_deployer_service.domain.param.UpdateVersionParam;
import com.drarenor.athena.athena_deployer_service.service.mdc.MdcService;
import com.drarenor.athena.athena_deployer_service.util.MongoHelper;
import com.drarenor.athena.athena_deployer_service.util.Neo4jMultipleUtil;
import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;


import org.bson.Document;
import org.bson.conversions.Bson;
import org.neo4j.driver.Driver;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * Stateless apart from its injected collaborators, so every method builds its own query text and
 * parameter map per call.
 */
@Slf4j
@Service
public class CommonDataServiceImpl implements CommonDataService {

    /**
     * Primary graph connection: every read query in this class goes through it, and it is also the
     * first target of every write.
     */
    @Autowired
    private Driver driver1;
    /**
     * Optional second graph connection, looked up by the qualifier name; it is passed alongside
     * driver1 to every multi-driver write so both graphs receive the same statements.
     */
    @Autowired(required = false)
    @Qualifier("domain2Driver")
    private Driver driver2;
    @Autowired
    private MongoHelper mongoHelper;
    /**
     * Source of the ESP API list and per-API metadata used by syncEspMetaData.
     */
    @Autowired
    private MdcService mdcService;

    /**
     * Returns relations whose start node lies outside the released applications and whose end node
     * is shared data in the 'common' or 'espCommon' namespaces. Start nodes must carry
     * applicationVersion and end nodes commonVersion.
     */
    @Override
    public List<Relation> findApplication2CommonRelations(Application2CommonRelationParam findApplication2CommonParam) {
        List<String> applicationList = findApplication2CommonParam.getApplicationList();
        String applicationVersion = findApplication2CommonParam.getApplicationVersion();
        String commonVersion = findApplication2CommonParam.getCommonVersion();
        // 查询条件：应用节点的namespace不在应用列表中, 应用节点的version是指定的版本, 且关系结束节点的namespace在['common','espCommon']中
        String cql = "match (applicationNode{version:$applicationVersion})-[relation]->(commonNode{version:$commonVersion})" +
                " where (not applicationNode.athena_namespace in $applicationList or not applicationNode.nameSpace in $applicationList)" +
                " and commonNode.nameSpace in ['common','espCommon']" +
                " return labels(applicationNode) as applicationNodeLabels,properties(applicationNode) as applicationNodeProperties,type(relation) as relationType," +
                "labels(commonNode) as commonNodeLabels,properties(commonNode) as commonNodeProperties";
        Map<String, Object> param = new HashMap<>();
        param.put("applicationList", applicationList);
        param.put("applicationVersion", applicationVersion);
        param.put("commonVersion", commonVersion);
        return getRelationInCqlResult(cql, param,findApplication2CommonParam.getNeo4jNodeKeyJson(), applicationVersion, commonVersion);
    }

    /**
     * The counterpart of findApplication2CommonRelations: the start node must belong to a released
     * application, matched on either namespace property.
     */
    @Override
    public List<Relation> findSpecialApplication2CommonRelations(Application2CommonRelationParam findApplication2CommonParam) {
        List<String> applicationList = findApplication2CommonParam.getApplicationList();
        String applicationVersion = findApplication2CommonParam.getApplicationVersion();
        String commonVersion = findApplication2CommonParam.getCommonVersion();
        // 查询条件：筛选应用节点的namespace为本次发版的应用列表, 应用节点的version是指定的版本, 且关系结束节点的namespace在['common','espCommon']中
        String cql = "match (applicationNode{version:$applicationVersion})-[relation]->(commonNode{version:$commonVersion})" +
                " where (applicationNode.athena_namespace in $applicationList or applicationNode.nameSpace in $applicationList)" +
                " and commonNode.nameSpace in ['common','espCommon']" +
                " return labels(applicationNode) as applicationNodeLabels,properties(applicationNode) as applicationNodeProperties,type(relation) as relationType," +
                "labels(commonNode) as commonNodeLabels,properties(commonNode) as commonNodeProperties";
        Map<String, Object> param = new HashMap<>();
        param.put("applicationList", applicationList);
        param.put("applicationVersion", applicationVersion);
        param.put("commonVersion", commonVersion);
        return getRelationInCqlResult(cql, param,findApplication2CommonParam.getNeo4jNodeKeyJson(), applicationVersion, commonVersion);
    }

    /**
     * Shared row mapper for all four finders. Each row is round-tripped through JSON into
     * Application2CommonRelation. Only the first label of each node is used, and that label picks
     * the primary-key property name from neo4jNodeKeyJson. Versions come from the arguments rather
     * than from node properties. An empty query result yields an empty list.
     */
    private List<Relation> getRelationInCqlResult( String cql, Map<String, Object> param,JSONObject neo4jNodeKeyJson, String applicationVersion, String commonVersion) {
        List<Relation> relations = new ArrayList<>();
        // A new manager wraps driver1 on each call; this read never touches driver2.
        List<Map<String, Object>> queryResult = new Neo4jManager(driver1).ExecuteQuery(cql, param);
        List<Application2CommonRelation> application2CommonRelationList = queryResult.stream().map(map->JSON.parseObject(JSON.toJSONString(map),Application2CommonRelation.class)).collect(Collectors.toList());
        for (Application2CommonRelation application2CommonRelation : application2CommonRelationList) {
            List<String> applicationNodeLabels = application2CommonRelation.getApplicationNodeLabels();
            JSONObject applicationNodeProperties = application2CommonRelation.getApplicationNodeProperties();
            String relationType = application2CommonRelation.getRelationType();
            List<String> commonNodeLabels = application2CommonRelation.getCommonNodeLabels();
            JSONObject commonNodeProperties = application2CommonRelation.getCommonNodeProperties();
            FromNode fromNode = new FromNode();
            // The first label is used both as the node label and as the lookup key into
            // neo4jNodeKeyJson, so label order on the node affects the result.
            String applicationNodeLabel = applicationNodeLabels.get(0);
            // For example, with label "Action" and key json {"Action":"actionId"}, primaryKey
            // becomes the node's actionId property value. The application is always taken from
            // athena_namespace, never from nameSpace.
            fromNode.setLabel(applicationNodeLabel).setPrimaryKey(applicationNodeProperties.get(neo4jNodeKeyJson.getString(applicationNodeLabel))).setApplication(applicationNodeProperties.getString("athena_namespace")).setVersion(applicationVersion);
            ToNode toNode = new ToNode();
            String commonNodeLabel = commonNodeLabels.get(0);
            // The relationship type is stored on the to-node; the Relation itself only pairs the
            // two nodes.
            toNode.setType(relationType).setLabel(commonNodeLabel).setApplication(commonNodeProperties.getString("athena_namespace"))
                    .setPrimaryKey(commonNodeProperties.get(neo4jNodeKeyJson.getString(commonNodeLabel))).setVersion(commonVersion);
            Relation relation = new Relation().setFromNode(fromNode).setToNode(toNode);
            relations.add(relation);
        }
        return relations;
    }

    /**
     * Computes the statements, which already updates MongoDB as a side effect, and then runs the
     * delete-then-update pair against both graph drivers.
     */
    @Override
    public void updateVersion(UpdateVersionParam updateVersionParam) {
        List<Cql> cqlList = getUpdateCommonDataVersionCql(updateVersionParam);
        Neo4jMultipleUtil.executeCqlTrans(cqlList, new Driver[]{driver1, driver2});
    }

    /**
     * Returns the statements without running them on the graph. Calling it still runs the MongoDB
     * step inside getUpdateCommonDataVersionCql, so it is not free of side effects.
     */
    @Override
    public List<Cql> getUpdateVersionCqlList(UpdateVersionParam updateVersionParam) {
        List<Cql> cqlList = getUpdateCommonDataVersionCql(updateVersionParam);
        return cqlList;
    }

    /**
     * 修复本次发布应用下，公共数据过往同版本下的公共数据
     *
     * @param updateVersionParam
     */
    private List<Cql> getUpdateCommonDataVersionCql(UpdateVersionParam updateVersionParam) {

        String oldVersion = updateVersionParam.getOldVersion();
        String newVersion = updateVersionParam.getNewVersion();
        List<String> applicationList = updateVersionParam.getApplicationList();
        List<JSONObject> publishDbMongoData = updateVersionParam.getPublishDbMongoData();
        // MongoDB records are matched on upper-cased application codes, while the graph statements
        // below use the list as given. For example, ["abc"] matches application "ABC" in MongoDB
        // but nameSpace "abc" in the graph.
        List<String> upperCaseApplicationList = applicationList.stream().map(application -> application.toUpperCase()).collect(Collectors.toList());
        //修改mongo源数据信息
        Bson filter = Filters.and(Filters.eq("version", oldVersion),Filters.in("application", upperCaseApplicationList));
        // Selects records already tagged with the new version, for the same applications.
        Bson deleteFilter = Filters.and(Filters.eq("version", newVersion),Filters.in("application", upperCaseApplicationList));
        Bson update = new Document("$set", new Document().append("version", newVersion));
        // All four pieces go to the helper in one call. Its exact behaviour is defined there, so
        // check it before changing filter order or contents.
        mongoHelper.deleteAndUpdate(publishDbMongoData, filter, deleteFilter ,update);

        List<Cql> cqlList = new ArrayList<>();
        // One parameter map is shared by both statements; each uses only the keys it references.
        HashMap<String, Object> param = new HashMap<>();
        param.put("oldVersion", oldVersion);
        param.put("newVersion", newVersion);
        param.put("applicationList", applicationList);
        //只更新标准的云枢和应用以及关联的数据
        Cql updateCql = new Cql();
        // Matching is on nameSpace alone, so nodes whose application is recorded only in
        // athena_namespace are not moved.
        updateCql.setCql("match (node) where node.version = $oldVersion and node.nameSpace in $applicationList set node.version=$newVersion");
        updateCql.setParams(param);
        Cql deleteCql = new Cql();
        // Detach delete also removes every relationship attached to the deleted nodes, including
        // links from other applications.
        deleteCql.setCql("match (node) where node.version = $newVersion and node.nameSpace in $applicationList detach delete node");
        deleteCql.setParams(param);
        //先删除已经存在的最新版本的图结构
        cqlList.add(deleteCql);
        cqlList.add(updateCql);
        return cqlList;
    }

    /**
     * Removes only the relationships found by findApplication2CommonRelations' pattern; both end
     * nodes stay in the graph. The single statement runs as one batch on both drivers.
     */
    @Override
    public void deleteApplication2CommonRelations(Application2CommonRelationParam application2CommonRelationParam) {
        List<Cql> executeCqlList = new ArrayList<>();
        List<String> applicationList = application2CommonRelationParam.getApplicationList();
        String applicationVersion = application2CommonRelationParam.getApplicationVersion();
        String commonVersion = application2CommonRelationParam.getCommonVersion();
        List<String> tenantIdList = application2CommonRelationParam.getTenantIdList();
        //通用应用空间 或者 云枢的key, value
        String cql1 =  "match (applicationNode{version:$applicationVersion})-[relation]->(commonNode{version:$commonVersion})" +
                        " where (not applicationNode.athena_namespace in $applicationList or not applicationNode.nameSpace in $applicationList)" +
                        " and commonNode.nameSpace in ['common','espCommon']" +
                        " delete relation";
        Map<String, Object> param = new HashMap<>();
        param.put("applicationList", applicationList);
        param.put("applicationVersion", applicationVersion);
        param.put("commonVersion", commonVersion);
        // The statement text does not reference this key.
        param.put("tenantIdList", tenantIdList);
        executeCqlList.add(new Cql().setCql(cql1).setParams(param));
        Neo4jMultipleUtil.executeCqlTrans(executeCqlList, new Driver[]{driver1, driver2});
    }

    /**
     * Deletes the relationships that findSpecialApplication2CommonRelations would return: start
     * node inside the released list, end node in a common namespace.
     */
    @Override
    public void deleteSpecialApplication2CommonRelations(Application2CommonRelationParam application2CommonRelationParam) {
        List<Cql> executeCqlList = new ArrayList<>();
        List<String> applicationList = application2CommonRelationParam.getApplicationList();
        String applicationVersion = application2CommonRelationParam.getApplicationVersion();
        String commonVersion = application2CommonRelationParam.getCommonVersion();
        List<String> tenantIdList = application2CommonRelationParam.getTenantIdList();
        //通用应用空间 或者 云枢的key, value
        String cql1 =  "match (applicationNode{version:$applicationVersion})-[relation]->(commonNode{version:$commonVersion})" +
                " where (applicationNode.athena_namespace in $applicationList or applicationNode.nameSpace in $applicationList)" +
                " and commonNode.nameSpace in ['common','espCommon']" +
                " delete relation";
        Map<String, Object> param = new HashMap<>();
        param.put("applicationList", applicationList);
        param.put("applicationVersion", applicationVersion);
        param.put("commonVersion", commonVersion);
        param.put("tenantIdList", tenantIdList);
        executeCqlList.add(new Cql().setCql(cql1).setParams(param));
        Neo4jMultipleUtil.executeCqlTrans(executeCqlList, new Driver[]{driver1, driver2});
    }

    /**
     * Each ESP API gets its own lookup and its own write call, so APIs are processed
     * independently. An API is skipped when its stored lastUpdateTime already equals the source
     * timestamp, or when no metadata is returned. The write creates a new node when none was found
     * and updates it otherwise.
     */
    @Override
    public void syncEspMetaData(String deployVersion) {
        List<ApiInfoDTO> espApiList = mdcService.getEspApiList();
        espApiList.forEach(espApi -> {
            String apiName = espApi.getName();
            String espApiLastUpdateTime = espApi.getLast_update_time();
            HashMap<String, Object> param = new HashMap<>();
            param.put("deployVersion", deployVersion);
            param.put("apiName", apiName);
            // Looks for the tenant-independent node for this API at the deploy version. Its stored
            // parameters and timestamp drive both the skip check and the enum-key carry-over
            // below.
            List<Map<String, Object>> queryResult = new Neo4jManager(driver1).ExecuteQuery("match (action:EspAction{version:$deployVersion}) where action.tenantId is null and action.serviceName=$apiName return action.request_parameters as request_parameters,action.response_object as response_object,action.lastUpdateTime as lastUpdateTime", param);
            if (!ObjectUtils.isEmpty(queryResult)){
                Object lastUpdateTime = queryResult.get(0).get("lastUpdateTime");
                // When several nodes match, only the first row is compared. A match returns from
                // the lambda, which skips just this API; the loop goes on with the next one.
                if (espApi.getLast_update_time().equals(lastUpdateTime)) {
                    // 时间戳如果等于上次更新时间,不做更新
                    return;
                }
            }
            ApiMetadataDataDTO espApiMetadata = mdcService.getEspApiMetadata(apiName);
            if (espApiMetadata == null) {
                return;
            }
            String apiVersion = espApiMetadata.getApi_version();
            String remark_cn = espApiMetadata.getRemark().getZh_CN();
            String remark_tw = espApiMetadata.getRemark().getZh_TW();
            String desc_cn = espApiMetadata.getDescription().getZh_CN();
            String desc_tw = espApiMetadata.getDescription().getZh_TW();
            // A missing URL is stored as an empty string rather than null.
            String url = espApiMetadata.getUrl() == null ? "" : espApiMetadata.getUrl();
            String invokeType = espApiMetadata.getType();
            boolean idempotency = espApiMetadata.getIdempotency();

            // The node's actionId is the API name with the "esp_" prefix, for example
            // "esp_order.get" for API "order.get".
            String actionId = "esp_" + apiName;
            ApiDataMetadataDTO dataMetadata = espApiMetadata.getData_metadata();
            List<ApiDataFieldMetadataDTO> fieldsOfParameter = new ArrayList<>();
            // Request fields are the children of the first body field. If the body list is null or
            // empty, or that first field has no children, the request list stays empty.
            if (dataMetadata.getRequest().getBody().getField() != null && !dataMetadata.getRequest().getBody().getField().isEmpty() && dataMetadata.getRequest().getBody().getField().get(0).getField() != null) {
                fieldsOfParameter = dataMetadata.getRequest().getBody().getField().get(0).getField();
            }
            List<ApiDataFieldMetadataDTO> fieldRequestObjects = new ArrayList<>();
            for (ApiDataFieldMetadataDTO fieldOfParameter : fieldsOfParameter) {
                // Drops the three envelope fields by exact data_name, keeping every other request
                // field in its original order.
                if (!(fieldOfParameter.getData_name().equals("enterprise_no")||
                        fieldOfParameter.getData_name().equals("site_no")||
                        fieldOfParameter.getData_name().equals("call_id"))){
                    fieldRequestObjects.add(fieldOfParameter);
                }
            }

            // Reuses enum keys already stored on the existing node so that refreshed metadata does
            // not discard them. Fields are paired by data_name.
            if (!ObjectUtils.isEmpty(queryResult)) {
                List<ApiDataFieldMetadataDTO> request_parameters = JSONArray.parseArray(String.valueOf(queryResult.get(0).get("request_parameters")), ApiDataFieldMetadataDTO.class);
                putEnumKey(fieldRequestObjects, request_parameters);
            }

            // The fastjson feature omits properties still holding their default values, keeping
            // the stored JSON string shorter.
            String request_str = JSON.toJSONString(fieldRequestObjects, SerializerFeature.NotWriteDefaultValue);

            // Response fields are taken without a null check. Only the first entry named
            // "parameter" is used.
            List<ApiDataFieldMetadataDTO> fieldsOfResponse = dataMetadata.getResponse_success().getBody().getField();
            ApiDataFieldMetadataDTO fieldReponseObject = null;
            for (ApiDataFieldMetadataDTO fieldOfResponse : fieldsOfResponse) {
                if (fieldOfResponse.getData_name().equals("parameter")) {
                    fieldReponseObject = fieldOfResponse;
                    break;
                }
            }
            String response_str = "";
            // With no "parameter" field or no children, response_str stays empty. Otherwise the
            // first child of type "object" is preferred, and if none exists the first child of any
            // type is stored.
            if (fieldReponseObject != null && fieldReponseObject.getField() != null && fieldReponseObject.getField().size()>0) {
                Optional<ApiDataFieldMetadataDTO> findObject = fieldReponseObject.getField().stream().filter(field -> "object".equals(field.getData_type())).findFirst();
                if (findObject.isPresent()) {
                    ApiDataFieldMetadataDTO apiDataFieldMetadataDTO = findObject.get();
                    if (!ObjectUtils.isEmpty(queryResult)) {
                        // The stored response_object is a single field description, not a list, so
                        // it is parsed as one object and merged through the single-field overload.
                        ApiDataFieldMetadataDTO response_object = JSONObject.parseObject(String.valueOf(queryResult.get(0).get("response_object")), ApiDataFieldMetadataDTO.class);
                        if (response_object != null) {
                            putEnumKey(apiDataFieldMetadataDTO, response_object);
                        }
                    }
                    response_str = JSON.toJSONString(apiDataFieldMetadataDTO, SerializerFeature.NotWriteDefaultValue);
                }else {
                    response_str = JSON.toJSONString(fieldReponseObject.getField().get(0), SerializerFeature.NotWriteDefaultValue);
                }
            }

            // The same map feeds both the create and the update statement, so keys must match the
            // placeholders in both.
            Map<String, Object> actionParam = new HashMap<>();
            actionParam.put("actionId", actionId);
            actionParam.put("url", url);
            actionParam.put("serviceName", apiName);
            actionParam.put("serviceVersion", apiVersion);
            actionParam.put("actionName", desc_cn);
            actionParam.put("actionName_tw", desc_tw);
            actionParam.put("desc", remark_cn);
            actionParam.put("desc_tw", remark_tw);
            actionParam.put("request_parameters", request_str);
            actionParam.put("response_object", response_str);
            actionParam.put("invokeType", invokeType);
            actionParam.put("lastUpdateTime", espApiLastUpdateTime);
            actionParam.put("idempotency", idempotency);
            actionParam.put("version", deployVersion);
            actionParam.put("nameSpace", "espCommon");
            List<Cql> actionCqlList = new ArrayList<>();
            // The branch uses the result of the earlier lookup rather than a fresh query, so the
            // choice of create or update was fixed before the metadata fetch.
            if (ObjectUtils.isEmpty(queryResult)) {
                log.info("创建：{}", actionId);
                // The new node gets both Action and EspAction labels and no tenantId, so the
                // lookup above finds it on the next sync.
                String createCql = "Create (action:Action:EspAction {" +
                        "actionId:$actionId, " +
                        "url:$url, " +
                        "serviceName:$serviceName, " +
                        "serviceVersion:$serviceVersion, " +
                        "actionName:$actionName, " +
                        "actionName_tw:$actionName_tw, " +
                        "desc:$desc, " +
                        "desc_tw:$desc_tw, " +
                        "request_parameters:$request_parameters, " +
                        "response_object:$response_object, " +
                        "invokeType:$invokeType, " +
                        "lastUpdateTime:$lastUpdateTime, " +
                        "idempotency:$idempotency, " +
                        "version:$version, " +
                        "nameSpace:$nameSpace" +
                        "})";
                actionCqlList.add(new Cql().setCql(createCql).setParams(actionParam));
                Neo4jMultipleUtil.executeCqlTrans(actionCqlList, new Driver[]{driver1, driver2});
            } else {
                log.info("更新：{}", actionId);
                // The update matches by actionId, null tenantId and the deploy version, and it
                // also writes version to the deploy version.
                String updateCql = "Match (action:Action:EspAction {" +
                        "actionId:$actionId, version:$version}) " +
                        " where action.tenantId is null " +
                        "set action.url=$url, " +
                        "action.serviceName=$serviceName, " +
                        "action.serviceVersion=$serviceVersion, " +
                        "action.actionName=$actionName, " +
                        "action.actionName_tw=$actionName_tw, " +
                        "action.desc=$desc, " +
                        "action.desc_tw=$desc_tw, " +
                        "action.request_parameters=$request_parameters, " +
                        "action.response_object=$response_object, " +
                        "action.invokeType=$invokeType, " +
                        "action.lastUpdateTime=$lastUpdateTime, " +
                        "action.idempotency=$idempotency, " +
                        "action.version=$version, " +
                        "action.nameSpace=$nameSpace";
                actionCqlList.add(new Cql().setCql(updateCql).setParams(actionParam));
                Neo4jMultipleUtil.executeCqlTrans(actionCqlList, new Driver[]{driver1, driver2});
            }
        });
    }

    /**
     * Copies enum_key from the stored field to the fresh one, but only when their data_names
     * match. When both are of type "object", it recurses into their child lists instead. A null
     * enum_key in the source overwrites the target's value.
     */
    private void putEnumKey(ApiDataFieldMetadataDTO toApiDataFieldMeta, ApiDataFieldMetadataDTO fromApiDataFieldMeta) {
        // The list overload already matches names, but the direct call for the response object
        // relies on this check.
        if (toApiDataFieldMeta.getData_name().equals(fromApiDataFieldMeta.getData_name())) {
            if ("object".equals(toApiDataFieldMeta.getData_type()) && "object".equals(fromApiDataFieldMeta.getData_type())) {
                List<ApiDataFieldMetadataDTO> toApiSubDataFieldMeta = toApiDataFieldMeta.getField();
                List<ApiDataFieldMetadataDTO> fromApiSubDataFieldMeta = fromApiDataFieldMeta.getField();
                putEnumKey(toApiSubDataFieldMeta, fromApiSubDataFieldMeta);
            } else {
                // For example, target {data_name:"status", data_type:"string"} and source
                // {data_name:"status", enum_key:"S1"} leave the target with enum_key "S1".
                toApiDataFieldMeta.setEnum_key(fromApiDataFieldMeta.getEnum_key());
            }
        }
    }

    /**
     * For each target field, the first source field with the same data_name is used. Target fields
     * with no counterpart are left unchanged, and extra source fields are ignored.
     */
    private void putEnumKey(List<ApiDataFieldMetadataDTO> toApiDataFieldMetas, List<ApiDataFieldMetadataDTO> fromApiDataFieldMetas) {
        toApiDataFieldMetas.forEach(toApiDataFieldMetadata -> {
            Optional<ApiDataFieldMetadataDTO> fromApiDataFieldMeta = fromApiDataFieldMetas.stream()
                    .filter(fromApiDataFieldMetadata -> fromApiDataFieldMetadata.getData_name().equals(toApiDataFieldMetadata.getData_name()))
                    .findFirst();
            if (fromApiDataFieldMeta.isPresent()) {
                putEnumKey(toApiDataFieldMetadata, fromApiDataFieldMeta.get());
            }
        });
    }

    /**
     * Finds links from nodes outside the released applications to nodes inside them. The end-node
     * namespace must be in the same application list used to exclude start nodes.
     */
    @Override
    public List<Relation> findApp2OtherAppRelations(Application2CommonRelationParam findApplication2CommonParam) {
        List<String> applicationList = findApplication2CommonParam.getApplicationList();
        String applicationVersion = findApplication2CommonParam.getApplicationVersion();
        String commonVersion = findApplication2CommonParam.getCommonVersion();
        //查询其他应用与应用列表中应用的关联关系数据
        String cql = "match (applicationNode{version:$applicationVersion})-[relation]->(otherAppNode{version:$otherAppVersion})" +
                " where (not applicationNode.athena_namespace in $applicationList or not applicationNode.nameSpace in $applicationList)" +
                " and otherAppNode.nameSpace in $applicationList" +
                " return labels(applicationNode) as applicationNodeLabels,properties(applicationNode) as applicationNodeProperties,type(relation) as relationType," +
                "labels(otherAppNode) as commonNodeLabels,properties(otherAppNode) as commonNodeProperties";
        Map<String, Object> param = new HashMap<>();
        param.put("applicationList", applicationList);
        param.put("applicationVersion", applicationVersion);
        // The common version argument is reused as the version of the other application's nodes.
        param.put("otherAppVersion", commonVersion);
        //这里查询其他应用在新版本下的关联关系, 查询方法与公共数据相同
        return getRelationInCqlResult(cql, param,findApplication2CommonParam.getNeo4jNodeKeyJson(), applicationVersion, commonVersion);
    }

    /**
     * Finds links from released applications to applications flagged as common, plus the espCommon
     * namespace. The flag list is read fresh from the graph on each call.
     */
    @Override
    public List<Relation> findSpecialApp2OtherCommonAppRelations(Application2CommonRelationParam findApplication2CommonParam) {
        List<String> applicationList = findApplication2CommonParam.getApplicationList();
        String applicationVersion = findApplication2CommonParam.getApplicationVersion();
        String commonVersion = findApplication2CommonParam.getCommonVersion();
        //获取标记为通用应用的应用编码
        List<String> commonAppCodeList = getCommonAppCode(true);
        String cql2 = "match (applicationNode{version:$applicationVersion})-[relation]->(otherAppNode{version:$otherAppVersion})" +
                " where (applicationNode.athena_namespace in $applicationList or applicationNode.nameSpace in $applicationList)" +
                " and otherAppNode.nameSpace in $commonAppCodeList" +
                " return labels(applicationNode) as applicationNodeLabels,properties(applicationNode) as applicationNodeProperties,type(relation) as relationType," +
                "labels(otherAppNode) as commonNodeLabels,properties(otherAppNode) as commonNodeProperties";
        Map<String, Object> param = new HashMap<>();
        param.put("applicationList", applicationList);
        param.put("applicationVersion", applicationVersion);
        param.put("otherAppVersion", commonVersion);
        param.put("commonAppCodeList", commonAppCodeList);
        //这里查询其他应用在新版本下的关联关系, 查询方法与公共数据相同
        return getRelationInCqlResult(cql2, param,findApplication2CommonParam.getNeo4jNodeKeyJson(), applicationVersion, commonVersion);
    }

    /**
     * Reads the code of every AppEntity flagged commonApp. When the flag is true it appends
     * "espCommon", so the result can be used directly as a namespace filter. Both callers pass
     * true.
     */
    private List<String> getCommonAppCode(Boolean addEspCommonOrNot) {
        //获取标记为通用应用的应用编码
        String cql1 = "match (m:AppEntity{commonApp:true}) return m.code as code";
        List<Map<String, Object>> commonAppCodeRes = new Neo4jManager(driver1).ExecuteQuery(cql1, new HashMap<>());
        // Each code is turned into a string with String.valueOf, so non-string values are
        // converted rather than rejected.
        List<String> commonAppCodeList = commonAppCodeRes.stream().map(cac->String.valueOf(cac.get("code"))).collect(Collectors.toList());
        if (addEspCommonOrNot) commonAppCodeList.add("espCommon");
        return commonAppCodeList;
    }

    /**
     * Deletes links from nodes outside the released applications to nodes inside them, keeping
     * both nodes. It mirrors the pattern of findApp2OtherAppRelations.
     */
    @Override
    public void deleteCommonApp2OtherAppRelations(Application2CommonRelationParam application2CommonRelationParam) {
        List<Cql> executeCqlList = new ArrayList<>();
        List<String> applicationList = application2CommonRelationParam.getApplicationList();
        String applicationVersion = application2CommonRelationParam.getApplicationVersion();
        String commonVersion = application2CommonRelationParam.getCommonVersion();
        //删除其他应用到公共应用的数据关联关系(不删除其他应用的数据)
        String cql1 =  "match (otherAppNode{version:$applicationVersion})-[relation]->(commonAppNode{version:$commonVersion})" +
                " where (not otherAppNode.athena_namespace in $applicationList or not otherAppNode.nameSpace in $applicationList)" +
                " and commonAppNode.nameSpace in $applicationList" +
                " delete relation";
        Map<String, Object> param = new HashMap<>();
        param.put("applicationList", applicationList);
        param.put("applicationVersion", applicationVersion);
        param.put("commonVersion", commonVersion);
        executeCqlList.add(new Cql().setCql(cql1).setParams(param));
        Neo4jMultipleUtil.executeCqlTrans(executeCqlList, new Driver[]{driver1, driver2});
    }

    /**
     * Deletes links from released applications to common-flagged applications and espCommon. The
     * same pattern as findSpecialApp2OtherCommonAppRelations is used, so one call removes what the
     * other returns.
     */
    @Override
    public void deleteSpecialApp2CommonAppRelations(Application2CommonRelationParam application2CommonRelationParam) {
        List<Cql> executeCqlList = new ArrayList<>();
        List<String> applicationList = application2CommonRelationParam.getApplicationList();
        String applicationVersion = application2CommonRelationParam.getApplicationVersion();
        String commonVersion = application2CommonRelationParam.getCommonVersion();
        //获取标记为通用应用的应用编码
        List<String> commonAppCodeList = getCommonAppCode(true);
        //删除应用到通用应用的数据关联关系
        String cql1 =  "match (applicationNode{version:$applicationVersion})-[relation]->(commonAppNode{version:$commonVersion})" +
                " where (applicationNode.athena_namespace in $applicationList or applicationNode.nameSpace in $applicationList)" +
                " and commonAppNode.nameSpace in $commonAppCodeList" +
                " delete relation";
        Map<String, Object> param = new HashMap<>();
        param.put("applicationList", applicationList);
        param.put("applicationVersion", applicationVersion);
        param.put("commonVersion", commonVersion);
        param.put("commonAppCodeList", commonAppCodeList);
        executeCqlList.add(new Cql().setCql(cql1).setParams(param));
        Neo4jMultipleUtil.executeCqlTrans(executeCqlList, new Driver[]{driver1, driver2});
    }

}
