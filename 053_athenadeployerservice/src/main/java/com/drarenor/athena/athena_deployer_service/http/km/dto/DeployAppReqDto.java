/*
 * Builds the signed request body for a deployment call and fills it with records of the entities
 * being published. `create` sets identity, tenant and signing fields from a `CustomPublishParam`.
 * `collectPublishData` then runs a fixed list of static handlers in order. Each handler picks
 * publish entities by type, reads matching lines from compiled data files under the compile
 * directory, and appends them through `setSinglePublishNeo4jData` or `setSinglePublishMongoData`.
 * Those two methods share the mutable `appData` (Cypher statements and Mongo documents) and
 * `jobList` (per-table key lists), so handler order decides the order of entries in both.
 */
package com.drarenor.athena.athena_deployer_service.http.km.dto;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athena_deployer_service.util.KmSecurityUtils;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.CollectionUtils;

/**
 * 部署入参
 */
public class DeployAppReqDto {

    /**
     * Handlers are run in insertion order by `collectPublishData`, each receiving this DTO and the
     * publish parameters; the list is static and filled once, so every instance shares the same
     * sequence.
     */
    private static final List<BiConsumer<DeployAppReqDto, CustomPublishParam>> collectHandles = new ArrayList<>();

    static {
        // Neo4j node handlers come first, then the Mongo collection handlers, so node Cypher lines
        // precede relation lines in `appData`'s Cypher list.
        collectHandles.add((d, c) -> neo4jActivityData(d, c));
        collectHandles.add((d, c) -> neo4jTagData(d, c));
        collectHandles.add((d, c) -> neo4jLanguageData(d, c));
        collectHandles.add((d, c) -> neo4jRelatedObjectData(d, c));
        collectHandles.add((d, c) -> mongoTaggingDataData(d, c));
        collectHandles.add((d, c) -> mongoActivityConfigsData(d, c));
        collectHandles.add((d, c) -> mongoApplicationRelationData(d, c));
        collectHandles.add((d, c) -> mongoRuleData(d, c));
        collectHandles.add((d, c) -> mongoPageUIElementData(d, c));
        collectHandles.add((d, c) -> mongoExportAndImportConfig(d, c));
        collectHandles.add((d, c) -> mongoActivityConfigsBasicData(d, c));

        // Added last, so relation statements are appended after all node statements collected
        // above.
        collectHandles.add((d, c) -> neo4jRelation(d, c));
    }


    public Boolean getIndividualAll() {
        return individualAll;
    }

    public void setIndividualAll(Boolean individualAll) {
        this.individualAll = individualAll;
    }

    /**
     * Builds a DTO with a one-hour-ahead timestamp, a random nonce and a signature; `appData` and
     * `jobList` start empty and are filled later by `collectPublishData`.
     */
    public static DeployAppReqDto create(CustomPublishParam customPublishParam) {
        DeployAppReqDto deployAppReqDto = new DeployAppReqDto();
        // For the "tenantApp" deploy type the app id is the source application code; for any other
        // type it is the target application.
        deployAppReqDto.setAppId(TENANT_APP_TYPE.equals(customPublishParam.getKmDeployAppType()) ? customPublishParam.getSourceApplicationCode() : customPublishParam.getApplication());
        // A non-blank EOC id overrides the deploy type with "eocCustom", whatever
        // `kmDeployAppType` was.
        deployAppReqDto.setType(StringUtils.isNotBlank(customPublishParam.getEocId()) ? "eocCustom" : customPublishParam.getKmDeployAppType());
        deployAppReqDto.setSync(true);
        deployAppReqDto.setCommonApp(customPublishParam.getCommonApp());
        // Falls back to the application code when no source id is given, so `sourceId` is non-null
        // whenever the application is.
        deployAppReqDto.setSourceId(StringUtils.isBlank(customPublishParam.getSourceId()) ? customPublishParam.getApplication() : customPublishParam.getSourceId());
        deployAppReqDto.setIndividualAll(customPublishParam.getIndividualAll());
        // `tenantIds` is left null, not an empty list, when there are no tenant users.
        if (!CollectionUtils.isEmpty(customPublishParam.getTenantUsers())) {
            deployAppReqDto.setTenantIds(customPublishParam.getTenantUsers().stream().map(TenantUser::getTenantId).collect(Collectors.toList()));
        }
        Date currentDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        // The timestamp is the current time plus one hour, in epoch milliseconds; for example, a
        // call at 10:00 yields the millisecond value for 11:00.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        deployAppReqDto.setNonce(IdUtil.fastSimpleUUID());
        deployAppReqDto.setTimestamp(calendar.getTimeInMillis());
        // Reuses the caller's deploy id when one is supplied, so repeated requests for the same
        // deployment keep one id; otherwise a new UUID without dashes is generated.
        deployAppReqDto.setDeployId(StringUtils.isEmpty(customPublishParam.getKmDeployId()) ? IdUtil.fastSimpleUUID() : customPublishParam.getKmDeployId());
        // Signs the plain string concatenation of deployId, nonce and the decimal timestamp, so
        // all three must be set before this line and must not change afterward or the signature no
        // longer matches them.
        deployAppReqDto.setSignature(KmSecurityUtils.sign(deployAppReqDto.getDeployId() + deployAppReqDto.getNonce() + deployAppReqDto.getTimestamp()));
        return deployAppReqDto;
    }


    /**
     * 设置单笔数据发布参数-neo4j
     *
     * @param cyphers
     * @param pkValueList
     * @param collectionDomain
     */
    public void setSinglePublishNeo4jData(List<String> cyphers, List<Object> pkValueList, CollectionDomain collectionDomain) {
        // Cypher lines are appended to the existing `appData` list; a fresh
        // `KmSingleModuleParamDto` holding the caller's list is created only when `appData` has
        // been set to null, since the field starts non-null.
        if (!CollectionUtils.isEmpty(cyphers)) {
            if (this.appData != null) {
                this.getAppData().getCyphers().addAll(cyphers);
            } else {
                KmSingleModuleParamDto kmSingleModuleParamDto = new KmSingleModuleParamDto();
                kmSingleModuleParamDto.setCyphers(cyphers);
                this.setAppData(kmSingleModuleParamDto);
            }
        }
        // `collectionDomain` is read only inside this branch, so callers may pass null when the
        // key list is empty, as `neo4jRelation` does.
        if (!CollectionUtils.isEmpty(pkValueList)) {
            KmSingleModuleJobDto kmSingleModuleJobDto = new KmSingleModuleJobDto();
            kmSingleModuleJobDto.setDb("neo4j");
            kmSingleModuleJobDto.setTable(collectionDomain.getCollection());
            // Each primary-key value becomes one key map, e.g. domain Activity/code/application
            // "app1" with value "A01" gives {code: "A01", version: "1.0", athena_namespace:
            // "app1"}.
            List<Map<String, Object>> keys = pkValueList.stream().map(o -> {
                Map<String, Object> map = new HashMap<>();
                map.put(collectionDomain.getPrimaryKey(), o);
                map.put("version", "1.0");
                // The namespace entry is omitted entirely, not set to empty, when the domain has
                // no application.
                if (!StringUtils.isEmpty(collectionDomain.getApplication())) {
                    map.put("athena_namespace", collectionDomain.getApplication());
                }
                return map;
            }).collect(Collectors.toList());
            kmSingleModuleJobDto.setKeys(keys);
            // Adds one job per call, so a handler that runs several times, or several handlers for
            // one table, produce several jobs.
            this.getJobList().add(kmSingleModuleJobDto);
        }
    }

    /**
     * 设置单笔数据发布参数-mongo
     *
     * @param mongoData
     * @param pkValueList
     * @param collectionDomain
     */
    public void setSinglePublishMongoData(List<JSONObject> mongoData, List<Object> pkValueList, CollectionDomain collectionDomain) {
        // Documents are grouped into one `MongoParamData` per call, labelled with the domain's
        // database and collection, so two calls for the same collection yield two groups.
        if (!CollectionUtils.isEmpty(mongoData)) {
            KmSingleModuleParamDto.MongoParamData mongoParamData = new KmSingleModuleParamDto.MongoParamData();
            mongoParamData.getDocs().addAll(mongoData);
            mongoParamData.setDb(collectionDomain.getDatabaseName());
            mongoParamData.setCol(collectionDomain.getCollection());
            // Like the Neo4j variant, a new param holder is created only when `appData` was
            // explicitly nulled.
            if (this.appData != null) {
                this.getAppData().getMongoData().add(mongoParamData);
            } else {
                KmSingleModuleParamDto kmSingleModuleParamDto = new KmSingleModuleParamDto();
                kmSingleModuleParamDto.getMongoData().add(mongoParamData);
                this.setAppData(kmSingleModuleParamDto);
            }
        }
        // Mongo jobs use the domain's database name as `db`, unlike Neo4j jobs, which always use
        // "neo4j".
        if (!CollectionUtils.isEmpty(pkValueList)) {
            KmSingleModuleJobDto kmSingleModuleJobDto = new KmSingleModuleJobDto();
            kmSingleModuleJobDto.setDb(collectionDomain.getDatabaseName());
            kmSingleModuleJobDto.setTable(collectionDomain.getCollection());
            List<Map<String, Object>> keys = pkValueList.stream().map(o -> {
                Map<String, Object> map = new HashMap<>();
                map.put(collectionDomain.getPrimaryKey(), o);
                map.put("version", "1.0");
                if (!StringUtils.isEmpty(collectionDomain.getApplication())) {
                    map.put("athena_namespace", collectionDomain.getApplication());
                }
                return map;
            }).collect(Collectors.toList());
            kmSingleModuleJobDto.setKeys(keys);
            this.getJobList().add(kmSingleModuleJobDto);
        }
    }

    public String getSourceApplicationCode() {
        return sourceApplicationCode;
    }

    public void setSourceApplicationCode(String sourceApplicationCode) {
        this.sourceApplicationCode = sourceApplicationCode;
    }

    public String getDeployerLogId() {
        return deployerLogId;
    }

    public void setDeployerLogId(String deployerLogId) {
        this.deployerLogId = deployerLogId;
    }

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public String getDeployerToken() {
        return deployerToken;
    }

    public void setDeployerToken(String deployerToken) {
        this.deployerToken = deployerToken;
    }

    public String getDeployerDomain() {
        return deployerDomain;
    }

    public void setDeployerDomain(String deployerDomain) {
        this.deployerDomain = deployerDomain;
    }

    public String getDeployTenantId() {
        return deployTenantId;
    }

    public void setDeployTenantId(String deployTenantId) {
        this.deployTenantId = deployTenantId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Boolean getCommonApp() {
        return commonApp;
    }

    public void setCommonApp(Boolean commonApp) {
        this.commonApp = commonApp;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getDeployId() {
        return deployId;
    }

    public void setDeployId(String deployId) {
        this.deployId = deployId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public KmSingleModuleParamDto getAppData() {
        return appData;
    }

    public void setAppData(KmSingleModuleParamDto appData) {
        this.appData = appData;
    }

    public List<String> getTenantIds() {
        return tenantIds;
    }

    public void setTenantIds(List<String> tenantIds) {
        this.tenantIds = tenantIds;
    }

    /**
     * Returns the live list that both `setSinglePublish*` methods append to, so callers see jobs
     * added after the call.
     */
    public List<KmSingleModuleJobDto> getJobList() {
        return jobList;
    }

    public void setJobList(List<KmSingleModuleJobDto> jobList) {
        this.jobList = jobList;
    }

    public JSONObject getCleanSourceTenants() {
        return cleanSourceTenants;
    }

    public void setCleanSourceTenants(JSONObject cleanSourceTenants) {
        this.cleanSourceTenants = cleanSourceTenants;
    }

    public Boolean getSync() {
        return sync;
    }

    public void setSync(Boolean sync) {
        this.sync = sync;
    }

    public static final String APP_TYPE = "app";

    public static final String TENANT_APP_TYPE = "tenantApp";

    public static final String TENANT_CUSTOM_TYPE = "tenantCustom";

    /**
     * True when `appData` is null or both its Mongo data and Cypher lists are null or empty; jobs
     * in `jobList` are not considered.
     */
    public boolean appDataIsEmpty() {
        if(getAppData()==null){
            return true;
        }

        if (CollectionUtils.isEmpty(getAppData().getMongoData()) &&  CollectionUtils.isEmpty(getAppData().getCyphers())){
            return true;
        }
        return false;
    }


    /**
     * Runs every registered handler on this instance; calling it twice appends every record and
     * job a second time, since nothing is cleared first.
     */
    public void collectPublishData(CustomPublishParam customPublishParam) {
        for(BiConsumer<DeployAppReqDto, CustomPublishParam> collectHandle : collectHandles){
            collectHandle.accept(this, customPublishParam);
        }
    }


    /**
     * Reads the relation statements, pins the version on two specific relation sources, and adds
     * them as Cypher lines only; no job is created because the key list passed is empty.
     */
    public static void neo4jRelation(DeployAppReqDto deployAppReqDto, CustomPublishParam customPublishParam) {
        List<String> cqlList = collectNeo4jRelation(customPublishParam);
        if (cqlList.isEmpty()) {
            return;
        }
        // Lines whose source node is RelatedObject with id 'charge' or 'performer' get the
        // `{athena_version}` placeholder replaced by '1.0'; other lines keep the placeholder
        // unchanged.
        for (int i = 0; i < cqlList.size(); i++) {
            String cql = cqlList.get(i);
            if (cql.startsWith("match (fromNode:RelatedObject) where fromNode.id='charge'")
                    || cql.startsWith("match (fromNode:RelatedObject) where fromNode.id='performer'")) {
                cqlList.set(i, cql.replace("fromNode.version='{athena_version}'", "fromNode.version='1.0'"));
            }
        }
        // The null domain is allowed here because the empty key list keeps
        // `setSinglePublishNeo4jData` from reading it.
        deployAppReqDto.setSinglePublishNeo4jData(cqlList, new ArrayList<>(), null);
    }

    public static void neo4jActivityData(DeployAppReqDto deployAppReqDto, CustomPublishParam customPublishParam) {
        // Activity nodes are matched by their code property against entities of type "DataEntry"
        // only.
        CollectionDomain collectionDomain = new CollectionDomain().setCollection("Activity").setPrimaryKey("code").setApplication(customPublishParam.getApplication());
        List<Object> pkValueList = customPublishParam.getPublishEntityList().stream().filter(publishEntity -> "DataEntry".equals(publishEntity.getType())).map(PublishEntity::getPkValue).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(pkValueList)) {
            List<String> cyphers = collectNeo4jData(customPublishParam, collectionDomain, pkValueList);
            deployAppReqDto.setSinglePublishNeo4jData(cyphers, pkValueList, collectionDomain);
        }
    }

    /**
     * Tag nodes are keyed by namespacePath built as type + "&" + pkValue, e.g. type "task" with pk
     * "T1" gives "task&T1"; only task, DataEntry and Statement entities take part.
     */
    public static void neo4jTagData(DeployAppReqDto deployAppReqDto, CustomPublishParam customPublishParam) {
        CollectionDomain collectionDomain = new CollectionDomain().setCollection("Tag").setPrimaryKey("namespacePath").setApplication(customPublishParam.getApplication());
        List<Object> namespacePathList = customPublishParam.getPublishEntityList().stream().filter(publishEntity -> publishEntity.getType().equals("task") || publishEntity.getType().equals("DataEntry") || publishEntity.getType().equals("Statement")).map(relatedEntity -> {
            return relatedEntity.getType() + "&" + relatedEntity.getPkValue();
        }).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(namespacePathList)) {
            List<String> cqlList = collectNeo4jData(customPublishParam, collectionDomain, namespacePathList);
            deployAppReqDto.setSinglePublishNeo4jData(cqlList, namespacePathList, collectionDomain);
        }
    }

    /**
     * Same selection and key format as the Tag handler, applied to Language nodes.
     */
    public static void neo4jLanguageData(DeployAppReqDto deployAppReqDto, CustomPublishParam customPublishParam) {
        CollectionDomain collectionDomain = new CollectionDomain().setCollection("Language").setPrimaryKey("namespacePath").setApplication(customPublishParam.getApplication());
        List<Object> namespacePathList = customPublishParam.getPublishEntityList().stream().filter(publishEntity -> publishEntity.getType().equals("task") || publishEntity.getType().equals("DataEntry") || publishEntity.getType().equals("Statement")).map(relatedEntity -> {
            return relatedEntity.getType() + "&" + relatedEntity.getPkValue();
        }).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(namespacePathList)) {
            List<String> cqlList = collectNeo4jData(customPublishParam, collectionDomain, namespacePathList);
            deployAppReqDto.setSinglePublishNeo4jData(cqlList, namespacePathList, collectionDomain);
        }
    }

    /**
     * Same selection and key format as the Tag handler, applied to RelatedObject nodes.
     */
    public static void neo4jRelatedObjectData(DeployAppReqDto deployAppReqDto, CustomPublishParam customPublishParam) {
        CollectionDomain collectionDomain = new CollectionDomain().setCollection("RelatedObject").setPrimaryKey("namespacePath").setApplication(customPublishParam.getApplication());
        List<Object> namespacePathList = customPublishParam.getPublishEntityList().stream().filter(publishEntity -> publishEntity.getType().equals("task") || publishEntity.getType().equals("DataEntry") || publishEntity.getType().equals("Statement")).map(relatedEntity -> {
            return relatedEntity.getType() + "&" + relatedEntity.getPkValue();
        }).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(namespacePathList)) {
            List<String> cqlList = collectNeo4jData(customPublishParam, collectionDomain, namespacePathList);
            deployAppReqDto.setSinglePublishNeo4jData(cqlList, namespacePathList, collectionDomain);
        }
    }

    /**
     * Reads tagSystem/taggingData, matching each line's namespacePath against the same "type&pk"
     * strings used by the Neo4j tag handlers.
     */
    public static void mongoTaggingDataData(DeployAppReqDto deployAppReqDto, CustomPublishParam customPublishParam) {
        CollectionDomain collectionDomain = new CollectionDomain().setCollection("taggingData").setDatabaseName("tagSystem").setPrimaryKey("namespacePath").setApplication(customPublishParam.getApplication());
        List<Object> namespacePathList = customPublishParam.getPublishEntityList().stream().filter(publishEntity -> publishEntity.getType().equals("task") || publishEntity.getType().equals("DataEntry") || publishEntity.getType().equals("Statement")).map(relatedEntity -> {
            return relatedEntity.getType() + "&" + relatedEntity.getPkValue();
        }).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(namespacePathList)) {
            List<JSONObject> cqlList = collectMongoData(customPublishParam, collectionDomain, namespacePathList);
            deployAppReqDto.setSinglePublishMongoData(cqlList, namespacePathList, collectionDomain);
        }
    }

    /**
     * Uses DataEntry and Statement entities, matched by code in
     * knowledgegraphSystem/activityConfigs.
     */
    public static void mongoActivityConfigsData(DeployAppReqDto deployAppReqDto, CustomPublishParam customPublishParam) {
        List<Object> pkValueList = customPublishParam.getPublishEntityList().stream().filter(publishEntity -> publishEntity.getType().equals("DataEntry") || publishEntity.getType().equals("Statement")).map(pe -> pe.getPkValue()).collect(Collectors.toList());
        CollectionDomain collectionDomain = new CollectionDomain().setCollection("activityConfigs").setDatabaseName("knowledgegraphSystem").setPrimaryKey("code").setApplication(customPublishParam.getApplication());
        if (!CollectionUtils.isEmpty(pkValueList)) {
            List<JSONObject> cqlList = collectMongoData(customPublishParam, collectionDomain, pkValueList);
            deployAppReqDto.setSinglePublishMongoData(cqlList, pkValueList, collectionDomain);
        }
    }

    /**
     * Takes the pk of every publish entity with no type filter, matched by code in
     * knowledgegraphSystem/applicationRelation.
     */
    public static void mongoApplicationRelationData(DeployAppReqDto deployAppReqDto, CustomPublishParam customPublishParam) {
        List<Object> pkValueList = customPublishParam.getPublishEntityList().stream().map(pe -> pe.getPkValue()).collect(Collectors.toList());
        CollectionDomain collectionDomain = new CollectionDomain().setCollection("applicationRelation").setDatabaseName("knowledgegraphSystem").setPrimaryKey("code").setApplication(customPublishParam.getApplication());
        if (!CollectionUtils.isEmpty(pkValueList)) {
            List<JSONObject> cqlList = collectMongoData(customPublishParam, collectionDomain, pkValueList);
            deployAppReqDto.setSinglePublishMongoData(cqlList, pkValueList, collectionDomain);
        }
    }

    /**
     * Collects from two collections with the same keys: preset/rules first, then
     * preset/tenantRules, each adding its own document group and job.
     */
    public static void mongoRuleData(DeployAppReqDto deployAppReqDto, CustomPublishParam customPublishParam) {
        List<Object> pkValueList = customPublishParam.getPublishEntityList().stream().filter(publishEntity -> publishEntity.getType().equals("task") || publishEntity.getType().equals("DataEntry") || publishEntity.getType().equals("Statement")).map(pe -> pe.getPkValue()).collect(Collectors.toList());
        CollectionDomain collectionDomain = new CollectionDomain().setCollection("rules").setDatabaseName("preset").setPrimaryKey("domainId").setApplication(customPublishParam.getApplication());
        if (!CollectionUtils.isEmpty(pkValueList)) {
            List<JSONObject> cqlList = collectMongoData(customPublishParam, collectionDomain, pkValueList);
            deployAppReqDto.setSinglePublishMongoData(cqlList, pkValueList, collectionDomain);
        }
        // The domain object is reused; the first job's table was already stored as "rules", so
        // changing it here only affects the second lookup, which reads a different file.
        collectionDomain.setCollection("tenantRules");
        if (!CollectionUtils.isEmpty(pkValueList)) {
            List<JSONObject> cqlList = collectMongoData(customPublishParam, collectionDomain, pkValueList);
            deployAppReqDto.setSinglePublishMongoData(cqlList, pkValueList, collectionDomain);
        }
    }

    /**
     * DataEntry pks are matched against the activityId field of datamap/pageUIElement.
     */
    public static void mongoPageUIElementData(DeployAppReqDto deployAppReqDto, CustomPublishParam customPublishParam) {
        List<Object> pkValueList = customPublishParam.getPublishEntityList().stream().filter(publishEntity -> publishEntity.getType().equals("DataEntry")).map(pe -> pe.getPkValue()).collect(Collectors.toList());
        CollectionDomain collectionDomain = new CollectionDomain().setCollection("pageUIElement").setDatabaseName("datamap").setPrimaryKey("activityId").setApplication(customPublishParam.getApplication());
        if (!CollectionUtils.isEmpty(pkValueList)) {
            List<JSONObject> cqlList = collectMongoData(customPublishParam, collectionDomain, pkValueList);
            deployAppReqDto.setSinglePublishMongoData(cqlList, pkValueList, collectionDomain);
        }
    }

    /**
     * DataEntry pks are matched by code in knowledgegraphSystem/exportAndImportConfig.
     */
    public static void mongoExportAndImportConfig(DeployAppReqDto deployAppReqDto, CustomPublishParam customPublishParam) {
        List<Object> pkValueList = customPublishParam.getPublishEntityList().stream().filter(publishEntity -> publishEntity.getType().equals("DataEntry")).map(pe -> pe.getPkValue()).collect(Collectors.toList());
        CollectionDomain collectionDomain = new CollectionDomain().setCollection("exportAndImportConfig").setDatabaseName("knowledgegraphSystem").setPrimaryKey("code").setApplication(customPublishParam.getApplication());
        if (!CollectionUtils.isEmpty(pkValueList)) {
            List<JSONObject> cqlList = collectMongoData(customPublishParam, collectionDomain, pkValueList);
            deployAppReqDto.setSinglePublishMongoData(cqlList, pkValueList, collectionDomain);
        }
    }

    /**
     * Same entity filter as `mongoActivityConfigsData`, applied to the activityConfigsBasic
     * collection.
     */
    private static void mongoActivityConfigsBasicData(DeployAppReqDto deployAppReqDto, CustomPublishParam customPublishParam) {
        List<Object> pkValueList = customPublishParam.getPublishEntityList().stream().filter(publishEntity -> publishEntity.getType().equals("DataEntry") || publishEntity.getType().equals("Statement")).map(pe -> pe.getPkValue()).collect(Collectors.toList());
        CollectionDomain collectionDomain = new CollectionDomain().setCollection("activityConfigsBasic").setDatabaseName("knowledgegraphSystem").setPrimaryKey("code").setApplication(customPublishParam.getApplication());
        if (!CollectionUtils.isEmpty(pkValueList)) {
            List<JSONObject> cqlList = collectMongoData(customPublishParam, collectionDomain, pkValueList);
            deployAppReqDto.setSinglePublishMongoData(cqlList, pkValueList, collectionDomain);
        }
    }










    /**
     * Returns the documents whose primary-key field matches a requested value, or an empty list
     * when no keys are given or the file is absent.
     */
    public static List<JSONObject> collectMongoData(CustomPublishParam customPublishParam, CollectionDomain collectionDomain, List<Object> pkValueList) {
        List<JSONObject> res = new ArrayList<>();
        if (CollUtil.isEmpty(pkValueList)) {
            return res;
        }
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String path = compileDataDirector.getPath();
        String compileVersion = customPublishParam.getCompileVersion();
        // The file is `<compileDir>/<database>/<collection>/<compileVersion>.json`, e.g. "/data",
        // "preset", "rules", "v3" gives "/data/preset/rules/v3.json".
        File file = SafeFileUtils.createFile(path + File.separator + collectionDomain.getDatabaseName() + File.separator + collectionDomain.getCollection() + File.separator + compileVersion + ".json");
        if (file.exists()) {
            // The file is read as one JSON object per line; a line that is not valid JSON stops
            // the whole collection with a parse exception.
            List<String> data = FileUtil.readLines(file, Charset.forName("utf-8"));
            for (String line : data) {
                JSONObject jsonObject = JSONObject.parseObject(line);
                // The field is read as a String and matched with `List.contains`, so a key matches
                // only when a list element equals that String; a missing field yields null, which
                // matches only a null key.
                if (pkValueList.contains(jsonObject.getString(collectionDomain.getPrimaryKey()))) {
                    // Store-specific fields `_id` and `isMigrate` are dropped and version is
                    // forced to "1.0" before the document is published.
                    jsonObject.remove("_id");
                    jsonObject.remove("isMigrate");
                    jsonObject.put("version", "1.0");
                    res.add(jsonObject);
                }
            }
        }
        return res;
    }

    /**
     * Returns every line of `<compileDir>/cypher/<compileVersion>.json` that starts with "match
     * (fromNode:", or an empty list when the file is absent.
     */
    public static List<String> collectNeo4jRelation(CustomPublishParam customPublishParam) {
        List<String> res = new ArrayList<>();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String path = compileDataDirector.getPath();
        String compileVersion = customPublishParam.getCompileVersion();
        File cypherFile = SafeFileUtils.createFile(path + File.separator + "cypher" + File.separator + compileVersion + ".json");
        if (cypherFile.exists()) {
            // 读取cypher文件
            List<String> cqlList = FileUtil.readLines(cypherFile, Charset.forName("utf-8"));
            //过滤cypher
            cqlList = cqlList.stream().filter(cql -> {
                return cql.startsWith("match (fromNode:");
            }).collect(Collectors.toList());
            // The filtered list is returned rather than `res`, and `neo4jRelation` edits it in
            // place.
            return cqlList;
        }
        return res;
    }

    /**
     * Filters the shared cypher file twice: first to lines that create nodes of the domain's
     * collection, then to lines naming one of the requested key values.
     */
    public static List<String> collectNeo4jData(CustomPublishParam customPublishParam, CollectionDomain collectionDomain, List<Object> pkValueList) {
        List<String> res = new ArrayList<>();
        if (CollUtil.isEmpty(pkValueList)) {
            return res;
        }
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String path = compileDataDirector.getPath();
        String compileVersion = customPublishParam.getCompileVersion();
        File cypherFile = SafeFileUtils.createFile(path + File.separator + "cypher" + File.separator + compileVersion + ".json");
        if (cypherFile.exists()) {
            // 读取cypher文件
            List<String> cqlList = FileUtil.readLines(cypherFile, Charset.forName("utf-8"));
            //过滤cypher
            cqlList = cqlList.stream().filter(cql -> {
                // For collection "Activity" the line must contain "create (node:Activity"; this is
                // a substring test, not a parse of the statement.
                return cql.contains(StrUtil.format("create (node:{}", collectionDomain.getCollection()));
            }).collect(Collectors.toList());
            for (String cql : cqlList) {
                Boolean isPublishEntity = false;
                for (Object pkValue : pkValueList) {
                    String primaryKey = collectionDomain.getPrimaryKey();
                    // A line is kept if it contains `primaryKey:'value'` for any requested value,
                    // e.g. "code:'A01'"; the inner loop stops at the first match so each line is
                    // added at most once.
                    if (cql.contains(primaryKey + ":'" + pkValue + "'")) {
                        isPublishEntity = true;
                        break;
                    }
                }
                if (isPublishEntity) {
                    res.add(cql);
                }
            }
        }
        return res;
    }


    private String deployTenantId;

    private String deployerToken;

    private String deployerDomain;

    private String deployerLogId;

    private String application;

    private String signature;

    private String nonce;

    /**
     * Set by `create` to one hour after creation, in epoch milliseconds, and included in the
     * signed string.
     */
    private Long timestamp;

    private String appId;

    private String appName;
    private Boolean commonApp;

    private String sourceId;

    private String deployId;

    private String type;

    private String fileId;

    /**
     * Starts as an empty holder, so the null branches in the `setSinglePublish*` methods are
     * reached only after `setAppData(null)`.
     */
    private KmSingleModuleParamDto appData = new KmSingleModuleParamDto();

    /**
     * Stays null unless `create` found tenant users.
     */
    private List<String> tenantIds;

    /**
     * Starts empty and grows by one entry per `setSinglePublish*` call that is given keys.
     */
    private List<KmSingleModuleJobDto> jobList = new ArrayList<>();

    private JSONObject cleanSourceTenants;

    /**
     * `create` always sets this to true.
     */
    private Boolean sync;

    private String sourceApplicationCode;

    private Boolean individualAll;

}
