/*
 * Deploys an application's compiled data into MongoDB and Neo4j and keeps the records around it:
 * version entries in publishProgressResult, deploy and switch logs, and a per-application progress
 * counter in Redis. The main deploy call looks up the compiledData record, and
 * getCompiledDataFiles downloads and unzips its archive and seeds the progress total. The
 * file-level deploy then clears the target version and inserts data line by line, raising the
 * shared Redis counter for each line. tenantDeploy instead exports a tenant's designer data to
 * local files, recompiles it, replaces the tenant's rows, then calls remote task-release and
 * parameter services over REST. Helpers cover version reverting, paged operate logs and recursive
 * folder deletion.
 */
package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athenadeployer.config.ModuleConfig;
import com.drarenor.athena.athenadeployer.config.neo4j.Neo4jManager;
import com.drarenor.athena.athenadeployer.constant.Constant;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.CollectionPKPO;
import com.drarenor.athena.athenadeployer.domain.Cql;
import com.drarenor.athena.athenadeployer.domain.DeployLog;
import com.drarenor.athena.athenadeployer.domain.MongoData;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.application.ApplicationCustomPublishDto;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployProcess;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployVersion;
import com.drarenor.athena.athenadeployer.dto.deployer.Pagination;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.service.AppEntityService;
import com.drarenor.athena.athenadeployer.service.AthenaDataService;
import com.drarenor.athena.athenadeployer.service.DataVersionService;
import com.drarenor.athena.athenadeployer.service.DeployerService;
import com.drarenor.athena.athenadeployer.service.DesignerDataService;
import com.drarenor.athena.athenadeployer.service.DmcService;
import com.drarenor.athena.athenadeployer.service.EnvService;
import com.drarenor.athena.athenadeployer.service.TenantService;
import com.drarenor.athena.athenadeployer.utils.DeployUtil;
import com.drarenor.athena.athenadeployer.utils.FileUtils;
import com.drarenor.athena.athenadeployer.utils.RedisCache;
import com.drarenor.athena.athenadeployer.utils.SafeFileUtils;
import com.mongodb.MongoWriteException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;

import jakarta.annotation.Resource;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Spring service bean. Several MongoTemplate fields point at different databases, so the template
 * a method uses decides where its data is read or written.
 */
@Slf4j
@Service
public class DeployerServiceImpl implements DeployerService {


    /**
     * Optional, so the field stays null when no bean of this name exists. It is read for the
     * compiledData record and for the SvcParam collection.
     */
    @Autowired(required = false)
    @Qualifier("designerMongoTemplate")
    private MongoTemplate designerMongoTemplate;


    /**
     * Also optional. It holds the tenant-scoped designer collections that downloadMongoData2Local
     * reads and copyMongoData writes under tenantId SYSTEM.
     */
    @Autowired(required = false)
    @Qualifier("tenantDesignerMongoTemplate")
    private MongoTemplate tenantDesignerMongoTemplate;


    /**
     * Root folder for downloaded compile archives. getCompiledDataFiles stores each archive as
     * <root>/<application>/<application>_<version>.zip.
     */
    @Value("${compile.zipPath}")
    private String compileZipPath;

    /**
     * Root folder that archives are unpacked into, one subfolder per application. That subfolder
     * is wiped before each unzip.
     */
    @Value(("${compile.dataPath}"))
    private String compileDataPath;

    @Value(("${design.zipPath}"))
    private String designZipPath;

    @Value(("${design.dataPath}"))
    private String designDataPath;

    @Value(("${designer.domain}"))
    private String designerDomain;

    @Autowired
    private AthenaDataService athenaDataService;

    @Autowired
    private AppEntityService appEntityService;

    @Autowired
    private DataVersionService dataVersionService;

    @Autowired
    private TenantService tenantService;
    /**
     * Default template. Its database factory opens any database by name, so every deploy insert
     * and delete names its target database explicitly.
     */
    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Holds the deployer's own records: publishProgressResult, deployLog and switchLog.
     */
    @Resource(name = "deployerMongoTemplate")
    private MongoTemplate deployerMongoTemplate;

    @Autowired
    private DesignerApiHelper designerApiHelper;


    @Autowired
    private DesignerDataService designerDataService;

    @Autowired
    private ModuleConfig moduleConfig;
    @Autowired
    private RestTemplate restTemplate;

    @Autowired
    private DmcService dmcService;

    /**
     * Stores DeployProcess progress objects under the PARTITION partition, keyed by application
     * code.
     */
    @Autowired
    private RedisCache redisCache;

    @Autowired
    private EnvService envService;

    /**
     * Appended to the uibot domain and followed by version, tenantId and tmActivityId in
     * taskRelease.
     */
    private static final String RELEASE_TASK_URL = "/api/ai/v1/bot/designer/template/task/release/";

    /**
     * This path and the next three are on the smartdata domain; systemParamSync uses them to
     * query, add, update and delete a tenant's parameters.
     */
    private static final String QUERY_PARAM_CONFIG_URL = "/restful/standard/scdispatcher/paramConfig/query";

    private static final String ADD_PARAM_CONFIG_URL = "/restful/standard/scdispatcher/paramConfig/add";

    private static final String UPDATE_PARAM_CONFIG_URL = "/restful/standard/scdispatcher/paramConfig/update";

    private static final String DELETE_PARAM_CONFIG_URL = "/restful/standard/scdispatcher/paramConfig/delete";

    /**
     * Redis partition for progress objects. getSomeValue with type merge reads the same shape when
     * given this value as its key.
     */
    public static final String PARTITION = "DEPLOY_PROCESS";

    /**
     * Deploys the compiled data of an application, optionally copying the old version's data first.
     *
     * @param compileVersion
     */
    @Override
    public void deploy(String application, String compileVersion, String currentVersion, String deployVersion, Boolean copyOtherApplication, AthenaUser currentUser) {
        // The argument is overwritten here, so the copy, clean and insert steps below all work on
        // version 1.0, whatever the caller passes.
        deployVersion = "1.0";
        // A null or false flag skips copying the data of currentVersion.
        if (copyOtherApplication != null && copyOtherApplication == true) {
            try {
                log.info("\u5f00\u59cb\u590d\u5236\u8001\u7248\u672c\u6570\u636e......");
                athenaDataService.addApplicationVersion(deployVersion, currentVersion);
                log.info("\u590d\u5236\u5b8c\u6210");
            } catch (Exception e) {
                log.error("\u65e7\u7248\u6570\u636e\u590d\u5236\u5931\u8d25,", e);
                revert(deployVersion);
                throw new BusinessException("Legacy data replication failed!");
            }
        }
        // Selects the compiledData record that matches both the application and the compile
        // version. findOne returns null when no record matches.
        Query query = new Query(Criteria.where("application").is(application).and("version").is(compileVersion));
        JSONObject compiledData = designerMongoTemplate.findOne(query, JSONObject.class, "compiledData");
        // Downloads and unpacks the archive and sets the Redis progress total before any data is
        // written.
        File[] compiledDataFiles = this.getCompiledDataFiles(application, compiledData);
        try {
            // Hands off to the file-level overload, which deletes the version's existing rows for
            // each collection and for neo4j before inserting.
            this.deploy(application, compiledDataFiles, compileVersion, deployVersion);
        } catch (Exception e) {
            log.error("\u90e8\u7f72\u5931\u8d25\uff1a", e);
            // remove the unpacked compiled data
            for (File compileDataFile : compiledDataFiles) {
                this.delFolder(compileDataFile.getAbsolutePath());
            }
            throw new BusinessException("Deployment failed, please contact the developer");
        }
        // Reached only after a successful deploy, because the failure branch above throws.
        athenaDataService.modifyDifferenceData(application, compileVersion);

        // Marks progress as complete by setting the deployed count equal to the total; for
        // example, a total of 120 gives deployedNum 120.
        DeployProcess deployProcess = redisCache.get(PARTITION, application, DeployProcess.class);
        if (deployProcess != null) {
            deployProcess.setDeployedNum(deployProcess.getTotal());
        }

    }

    /**
     * Returns the latest version, creating the initial version record if none exists.
     */
    @Override
    public DeployVersion queryLatestVersion() {
        // Sorting by majorVersionNum in descending order with limit 1 picks the record with the
        // highest major version.
        FindIterable<Document> documents = deployerMongoTemplate.getCollection("publishProgressResult").find().sort(Sorts.descending("majorVersionNum")).limit(1);
        // getDocument returns null for an empty cursor, which sends the method into the bootstrap
        // branch.
        Object object = this.getDocument(documents, DeployVersion.class);
        if (object != null) {
            return (DeployVersion) object;
        } else {
            // No version exists yet. The method builds version 1.0 (major 1, minor "0", status 7,
            // not prod) with a fresh code, stores it, and returns the same values as a
            // DeployVersion.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", 7);
            jsonObject.put("msg", "Switching completed");
            jsonObject.put("version", "1.0");
            jsonObject.put("majorVersionNum", 1);
            jsonObject.put("minorVersion", "0");
            jsonObject.put("prod", Boolean.FALSE);
            jsonObject.put("time", new Date());
            jsonObject.put("code", IdUtil.fastSimpleUUID());
            // Writing the JSONObject out with fastjson and parsing it as BSON turns it into a
            // Document for the raw driver insert.
            Document document = Document.parse(JSON.toJSONString(jsonObject));
            deployerMongoTemplate.getCollection("publishProgressResult").insertOne(document);
            return jsonObject.toJavaObject(DeployVersion.class);
        }
    }

    /**
     * Records a new version with the major version number increased by one.
     */
    @Override
    public void versionIncrease(DeployVersion currentDeployVersion, Map<String, String> applicationCompileVersionMap) {
        // A null current version falls back to the latest stored one, which also creates version
        // 1.0 when the collection is empty.
        if (currentDeployVersion == null) {
            currentDeployVersion = this.queryLatestVersion();
        }
        Integer majorVersionNum = currentDeployVersion.getMajorVersionNum();
        majorVersionNum += 1;
        // The version string keeps the current minor part, so major 3 with minor "0" gives "4.0".
        // The stored minorVersion field is still written as "0".
        String version = majorVersionNum + "." + currentDeployVersion.getMinorVersion();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", 7);
        jsonObject.put("msg", "Switching completed");
        jsonObject.put("version", version);
        jsonObject.put("majorVersionNum", majorVersionNum);
        jsonObject.put("minorVersion", "0");
        jsonObject.put("prod", Boolean.FALSE);
        jsonObject.put("time", new Date());
        jsonObject.put("code", IdUtil.fastSimpleUUID());
        // Records the compile version each application had when this version was created.
        jsonObject.put("applicationCompileVersionMap", applicationCompileVersionMap);
        Document document = Document.parse(JSON.toJSONString(jsonObject));
        deployerMongoTemplate.getCollection("publishProgressResult").insertOne(document);
    }

    @Override
    public List<String> queryVersionList() {
        // The values pass through a HashSet, which drops duplicate version strings and loses the
        // ascending sort. The returned list follows the set's iteration order.
        FindIterable<Document> documents = deployerMongoTemplate.getCollection("publishProgressResult").find().sort(Sorts.ascending("majorVersionNum"));
        Set<String> versionList = new HashSet<>();
        for (Document document : documents) {
            DeployVersion deployVersion = JSON.parseObject(document.toJson(), DeployVersion.class);
            versionList.add(deployVersion.getVersion());
        }
        return new ArrayList<>(versionList);
    }

    /**
     * Publish logs of the current tenant.
     *
     * @return
     */
    @Override
    public List<DeployLog> queryDeployLogs() {
        // The tenant comes from the user bound to the current thread, so a user must be set on the
        // calling thread.
        Query query = new Query(Criteria.where("type").is("publish").and("deployTenant").is(AthenaUserLocal.getUser().getTenantId()));
        List<DeployLog> deployLogs = deployerMongoTemplate.find(query, DeployLog.class, "deployLog");
        return deployLogs;
    }

    @Override
    public Map<String, Boolean> queryAllowCustomPublishApplication(ApplicationCustomPublishDto applicationCustomPublishDto) {
        List<String> appCodeList = applicationCustomPublishDto.getAppCodeList();
        String env = applicationCustomPublishDto.getEnv();
        // An application counts when any log for the env has allowCustomPublish true and either
        // result success or no result value.
        Query query = new Query(Criteria.where("application").in(appCodeList).and("allowCustomPublish").is(true).and("deployParam.env").is(env).orOperator(Criteria.where("result").is("success"), Criteria.where("result").is(null)));
        // Returns the distinct application codes of the matching logs. The DeployLog mapping
        // supplies the collection name.
        List<String> publishedApplications = deployerMongoTemplate.findDistinct(query, "application", DeployLog.class, String.class);
        Map<String, Boolean> result = new HashMap<>();
        // Every requested code gets an entry, set to false when no log matched. Duplicate codes
        // collapse into one key.
        for (String application : appCodeList) {
            result.put(application, publishedApplications.contains(application));
        }
        return result;
    }

    @Override
    public List<DeployLog> queryPublishApplication(ApplicationCustomPublishDto applicationCustomPublishDto) {
        List<String> appCodeList = applicationCustomPublishDto.getAppCodeList();
        String env = applicationCustomPublishDto.getEnv();
        // Selects only publish-type logs for the env. Unlike queryAllowCustomPublishApplication,
        // this query does not check the result field.
        Query query = new Query(Criteria.where("application").in(appCodeList).and("allowCustomPublish").is(true)
                .and("deployParam.env").is(env).and("type").is("publish"));
        List<DeployLog> publishedApplications = deployerMongoTemplate.find(query, DeployLog.class);
        // keep one log per application (the earlier one on collision), sorted by application
        publishedApplications = publishedApplications.stream()
                .collect(Collectors.toMap(
                        DeployLog::getApplication,
                        Function.identity(),
                        (existing, replacement) ->
                                existing.getDate().before(replacement.getDate()) ? existing : replacement
                ))
                .values()
                .stream()
                .sorted(Comparator.comparing(DeployLog::getApplication))
                .collect(Collectors.toList());
        return publishedApplications;
    }

    @Override
    public Map<String, Boolean> queryCustomPublishApplication(ApplicationCustomPublishDto applicationCustomPublishDto) {
        List<String> appCodeList = applicationCustomPublishDto.getAppCodeList();
        // Same shape as queryAllowCustomPublishApplication, but it ignores env and requires result
        // to be exactly success.
        Query query = new Query(Criteria.where("application").in(appCodeList).and("allowCustomPublish").is(true).and("result").is("success"));
        List<String> publishedApplications = deployerMongoTemplate.findDistinct(query, "application", DeployLog.class, String.class);
        Map<String, Boolean> result = new HashMap<>();
        for (String application : appCodeList) {
            result.put(application, publishedApplications.contains(application));
        }
        return result;
    }

    /**
     * Switch logs of the current tenant.
     *
     * @return
     */
    @Override
    public List<DeployLog> querySwitchLogs() {
        Query query = new Query(Criteria.where("type").is("switch").and("deployTenant").is(AthenaUserLocal.getUser().getTenantId()));
        List<DeployLog> deployLogs = deployerMongoTemplate.find(query, DeployLog.class, "deployLog");
        return deployLogs;
    }

    @Override
    public JSONObject queryGlobalVersion(String globalVersion) {
        // Matches the exact version string. With limit 1, getDocument returns that single record
        // or null.
        FindIterable<Document> globalVersionList = deployerMongoTemplate.getCollection("publishProgressResult").find(Filters.eq("version", globalVersion)).limit(1);
        return this.getDocument(globalVersionList);
    }

    @Override
    public void addDeployLog(DeployLog deployLog) {
        // The timestamp is set here and overwrites any value the caller set.
        deployLog.setDate(new Date());
        deployerMongoTemplate.insert(deployLog, "deployLog");
    }

    @Override
    public void addSwitchLog(DeployLog deployLog) {
        deployLog.setDate(new Date());
        deployerMongoTemplate.insert(deployLog, "switchLog");
    }

    /**
     * Switches tenants to a version:
     * 1. update appEntity
     * 2. update the tenant versions
     * 3. write the switch log
     *
     * @param deployVersion
     */
    @Override
    public void switchVersion(List<String> tenantIdList, String deployVersion) {
        // Both updates run before the tenant list is expanded, so they receive the list exactly as
        // passed, which may be empty.
        appEntityService.updateVersion(deployVersion);
        dataVersionService.updateTenantVersion(deployVersion, tenantIdList);
        // A null or empty list is logged as all tenants, built from the distinct tenantId values
        // returned by queryAllTenantId. The set removes duplicates.
        if (CollUtil.isEmpty(tenantIdList)) {
            List<Map<String, Object>> maps = tenantService.queryAllTenantId();
            tenantIdList = new ArrayList<>(maps.stream().map(item -> String.valueOf(item.get("tenantId"))).collect(Collectors.toSet()));
        }
        DeployLog deployLog = new DeployLog();
        deployLog.setVersion(deployVersion);
        deployLog.setTenantIdList(tenantIdList);
        // The switching user is taken from the current thread.
        deployLog.setUser(AthenaUserLocal.getUser());
        this.addSwitchLog(deployLog);
    }


    @Override
    public void revert(String version) {
        // Version 1.0 is the bootstrap version created by queryLatestVersion, and it cannot be
        // reverted.
        if ("1.0".equals(version)) {
            throw new BusinessException("Illegal version number!");
        }
        Map<String, Object> param = new HashMap<>();
        param.put("version", version);
        // The first query deletes every node of the version and detaches its relations, except
        // AppEntity and TenantEntity nodes. The second query applies the same rule to nodes whose
        // nameSpace is espCommon or common.
        String cql1 = "MATCH (node)  where node.version =$version and not any(label in labels(node) WHERE label in ['AppEntity','TenantEntity']) detach delete node";
        String cql2 = "MATCH (node)  where node.version =$version and node.nameSpace in ['espCommon','common'] and not any(label in labels(node) WHERE label in ['AppEntity','TenantEntity']) detach delete node";
        Neo4jManager.getNeo4jManager().ExecuteNoQuery(cql1, param);
        Neo4jManager.getNeo4jManager().ExecuteNoQuery(cql2, param);
        // Each entry names a database and its collections. Every listed collection loses all
        // documents whose version matches.
        List<HashMap<String, Object>> mongoCollection = athenaDataService.getMongoCollection();
        Bson bson = Filters.eq("version", version);
        for (HashMap<String, Object> map : mongoCollection) {
            String dbName = (String) map.get("dbName");
            List<String> collections = (List<String>) map.get("collectionName");
            collections.forEach(collection ->
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(collection).deleteMany(bson)
            );
        }
        // Finally removes the version's progress record, so queryLatestVersion and
        // queryVersionList no longer return it.
        deployerMongoTemplate.getCollection("publishProgressResult").deleteMany(bson);

    }

    /**
     * Compiles and publishes the tenant's designer data for each tenant.
     */
    @Override
    public void tenantDeploy(String application, List<String> tenantIdList) {
        // Each tenant runs the full export, compile and publish cycle in turn. A failed publish
        // throws, and the remaining tenants are not processed.
        for (String tenantId : tenantIdList) {
            designerDataService.deleteDesignerData();
            // The config file lists the mongo collection names and neo4j labels to export for the
            // tenant.
            JSONObject jsonObject = FileUtils.readObjectFromFilePath("enterprise_allow_design.json", JSONObject.class);
            List<String> collectionNames = jsonObject.getJSONArray("mongo").toJavaList(String.class);
            this.downloadMongoData2Local(application, tenantId, collectionNames);
            List<String> labels = jsonObject.getJSONArray("neo4j").toJavaList(String.class);
            this.downloadNeo4jData2Local(application, tenantId, labels);
            athenaDataService.deleteTempAthenaData();
            // Compiling runs after both exports, so it works on the files just written.
            designerDataService.compileDesignerData(application);
            // The data read back and the rollback filter both use the latest deploy version.
            DeployVersion deployVersion = this.queryLatestVersion();
            List<MongoData> mongoDataFromLocal = DeployUtil.getMongoDataFromLocal(application, deployVersion.getVersion());
            List<Cql> neo4jDataFromLocal = DeployUtil.getNeo4jDataFromLocal(application, tenantId, deployVersion.getVersion());
            try {
                // Removes the tenant's old rows for this application before inserting, so a rerun
                // does not leave duplicates.
                this.deleteTenantMongoData(application, tenantId, mongoDataFromLocal);
                for (MongoData mongoData : mongoDataFromLocal) {
                    String dbName = mongoData.getDbName();
                    String collectionName = mongoData.getCollectionName();
                    // Rows of preset.rules are written to tenantRules instead, the same remapping
                    // that deleteTenantMongoData applies.
                    if ("preset".equals(dbName) && "rules".equals(collectionName)) {
                        collectionName = "tenantRules";
                    }
                    JSONObject data = mongoData.getData();
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(collectionName).insertOne(Document.parse(JSON.toJSONString(data)));
                }
                // All neo4j statements run in one transaction, after every Mongo insert has
                // succeeded.
                Neo4jManager.getNeo4jManager().ExecuteTransactionNoQuery(neo4jDataFromLocal);

            } catch (Exception e) {
                log.error("\u53d1\u7248\u5931\u8d25,", e);
                // roll back the tenant's inserted mongo data of this version
                Bson bson = Filters.eq("application", application);
                Bson bson2 = Filters.eq("version", deployVersion.getVersion());
                Bson bson3 = Filters.eq("tenantId", tenantId);
                for (MongoData mongoData : mongoDataFromLocal) {
                    String dbName = mongoData.getDbName();
                    String collectionName = mongoData.getCollectionName();
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(collectionName).deleteMany(Filters.and(bson, bson2, bson3));
                }
                throw new BusinessException("Tenant publish failed!");
            }
            // Task release and parameter sync errors are only logged.
            List<MongoData> taskDataList = mongoDataFromLocal.stream().filter(mongoData -> "datamap".equals(mongoData.getDbName()) && "task".equals(mongoData.getCollectionName())).collect(Collectors.toList());
            for (MongoData mongoData : taskDataList) {
                try {
                    // Releases the code of each datamap.task row for the deploy version. Because
                    // each call has its own catch, one failure does not stop the others.
                    this.taskRelease(deployVersion.getVersion(), mongoData.getData().getString("code"));
                } catch (Exception e) {
                    log.error("\u754c\u9762\u8bbe\u8ba1\u53d1\u5e03\u5931\u8d25\uff1a", e);
                }
            }
            try {
                // Runs once per tenant, after that tenant's task releases.
                this.systemParamSync();
            } catch (Exception e) {
                log.error("\u670d\u52a1\u7f16\u6392\u53d1\u5e03\u5931\u8d25\uff1a", e);
            }
        }

    }

    private void deleteTenantMongoData(String application, String tenantId, List<MongoData> mongoDataFromLocal) {
        // Collects distinct db.collection pairs so each collection is cleared once, however many
        // rows it has. For example, three rows in preset.rules yield the single entry
        // preset.tenantRules.
        Set<String> collectionSet = new HashSet<>();
        for (MongoData mongoData : mongoDataFromLocal) {
            String dbName = mongoData.getDbName();
            String collectionName = mongoData.getCollectionName();
            if ("preset".equals(dbName) && "rules".equals(collectionName)) {
                collectionName = "tenantRules";
            }
            collectionSet.add(dbName + "." + collectionName);
        }
        for (String fullName : collectionSet) {
            // Splits the pair back on dots: index 0 is the database and index 1 the collection.
            String[] split = fullName.split("\\.");
            String dbName = split[0];
            String collectionName = split[1];
            // Deletes every document of the tenant and application in that collection, whatever
            // its version.
            Bson bson = Filters.and(Filters.eq("tenantId", tenantId), Filters.eq("application", application));
            mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(collectionName).deleteMany(bson);
        }
    }

    /**
     * Writes the tenant's neo4j data of the given labels to local files.
     *
     * @param application
     * @param tenantId
     * @param labels
     */
    private void downloadNeo4jData2Local(String application, String tenantId, List<String> labels) {
        // Files are written under DESIGNER_DATA_PATH/<application>/neo4j/<label>/ and named
        // 1.json, 2.json and so on.
        String path = Constant.DESIGNER_DATA_PATH + "{}/{}/{}/";
        for (String label : labels) {
            String pathFormat = StrUtil.format(path, application, "neo4j", label);
            String cql = null;
            // Only AdTag and Activity have queries; any other label leaves cql null and is
            // skipped. AdTag filters by tenant only, while Activity also requires nameSpace to
            // equal the application.
            switch (label) {
                case "AdTag":
                    // The values are escaped before being placed inside the quoted literals of the
                    // query text.
                    cql = StrUtil.format("match (n:{}) where n.tenantId = '{}' return properties(n) as properties", label, escapeCypherString(tenantId));
                    break;
                case "Activity":
                    cql = StrUtil.format("match (n:{}) where n.nameSpace = '{}' and n.tenantId = '{}' return properties(n) as properties", label, escapeCypherString(application), escapeCypherString(tenantId));
                    break;
                default:
                    break;
            }
            if (StrUtil.isNotBlank(cql)) {
                List<Map<String, Object>> queryResults = Neo4jManager.getNeo4jManager().ExecuteQuery(cql);
                // Numbering restarts at 1 for each label folder.
                int i = 1;
                for (Map<String, Object> properties : queryResults) {
                    FileUtil.writeString(JSON.toJSONString(properties), pathFormat + i + ".json", "utf-8");
                    i++;
                }
            }

        }
    }

    /**
     * Escapes a value for use inside a single-quoted Cypher string literal.
     */
    private static String escapeCypherString(String value) {
        // A null value is returned unchanged.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so that the backslash added before each quote is not
        // doubled again; for example, O'Neil becomes O\'Neil.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Writes the tenant's mongo data of the given collections to local files.
     */
    private void downloadMongoData2Local(String application, String tenantId, List<String> collectionNames) {

        // Builds a map from each collection to its database name, using the listing fetched with
        // the current user's token. A later duplicate collection overwrites an earlier one.
        List<CollectionPKPO> collectionPKPOList = designerApiHelper.queryAllCollectionPk(AthenaUserLocal.getUser().getToken());
        Map<String, String> collection_database_map = new HashMap<>();
        for (CollectionPKPO collectionPKPO : collectionPKPOList) {
            collection_database_map.put(collectionPKPO.getCollection(), collectionPKPO.getDatabaseName());
        }

        // The same application and tenant filter is applied to every listed collection.
        Query query = new Query(Criteria.where("application").is(application).and("tenantId").is(tenantId));
        // Files are written under DESIGNER_DATA_PATH/<application>/mongo/<database>/<collection>/,
        // one numbered JSON file per document.
        String path = Constant.DESIGNER_DATA_PATH + "{}/{}/{}/{}/";
        for (String collectionName : collectionNames) {
            String database = collection_database_map.get(collectionName);
            String pathFormat = StrUtil.format(path, application, "mongo", database, collectionName);
            List<JSONObject> entityList = tenantDesignerMongoTemplate.find(query, JSONObject.class, collectionName);
            int i = 1;
            for (JSONObject js : entityList) {
                FileUtil.writeString(JSON.toJSONString(js), pathFormat + i + ".json", "utf-8");
                i++;
            }
        }
    }

    /**
     * deploy
     *
     * @param application
     * @param compileDataFiles
     * @param compileVersion
     * @param deployVersion
     */
    @Override
    public void deploy(String application, File[] compileDataFiles, String compileVersion, String deployVersion) {
        // Each top-level folder is handled by its name: cypher holds neo4j statements, and any
        // other name is treated as a Mongo database. Plain files at this level are skipped.
        for (File compileDataFile : compileDataFiles) {
            if (compileDataFile.isDirectory()) {
                String dbName = compileDataFile.getName();
                if ("cypher".equals(dbName)) {
                    // All cypher files are read into one list before any statement runs, so the
                    // namespace cleanup can inspect every statement.
                    File[] files = compileDataFile.listFiles();
                    List<String> allData = new ArrayList<>();
                    for (File file : files) {
                        if (!".DS_Store".equals(file.getName())) {
                            allData.addAll(FileUtil.readLines(file, Charset.forName("utf-8")));
                        }
                    }
                    // Clears this application's neo4j nodes of the version before the statements
                    // are replayed.
                    this.cleanNeo4jCopyData(application, deployVersion, allData);
                    for (String line : allData) {
                        // Progress is read from Redis again for each line. When present, its count
                        // rises by one and its type is set to the text between node: and {, or to
                        // Relation when there is none.
                        DeployProcess deployProcess = redisCache.get(PARTITION, application, DeployProcess.class);
                        if (deployProcess != null) {
                            deployProcess.deployedNumIncrease();
                            String label = StrUtil.subBetween(line, "node:", "{");
                            if (StrUtil.isBlank(label)) {
                                label = "Relation";
                            }
                            deployProcess.setType("neo4j." + label);
                        }
                        // Each {athena_version} placeholder in a statement is replaced with the
                        // deploy version; only the opening brace needs escaping in the regex.
                        line = line.replaceAll("\\{athena_version}", deployVersion);
                        Neo4jManager.getNeo4jManager().ExecuteNoQuery(line);
                    }
                } else {
                    // every other directory is a mongo database containing collection directories
                    File[] files = compileDataFile.listFiles();
                    for (File file : files) {
                        if (file.isDirectory()) {
                            String collectionName = file.getName();
                            File[] dataFile = file.listFiles();
                            // Clears this collection's rows of the version for the application
                            // before its files are inserted.
                            this.cleanMongoData(application, deployVersion, dbName, collectionName);
                            for (File f : dataFile) {
                                if (".DS_Store".equals(f.getName())) {
                                    continue;
                                }
                                // Each line of a data file is parsed as one JSON document.
                                List<String> data = FileUtil.readLines(f, Charset.forName("utf-8"));
                                for (String line : data) {
                                    DeployProcess deployProcess = redisCache.get(PARTITION, application, DeployProcess.class);
                                    if (deployProcess != null) {
                                        deployProcess.deployedNumIncrease();
                                        deployProcess.setType(dbName + "." + collectionName);
                                    }
                                    Document document = Document.parse(line);
                                    // Removing _id lets the driver assign a new id on insert.
                                    // application is replaced by athena_namespace, and version and
                                    // compileVersion tag the row for later cleanup and revert.
                                    document.remove("_id");
                                    document.remove("application");
                                    document.remove("isMigrate");
                                    document.put("athena_namespace", application);
                                    document.put("compileVersion", compileVersion);
                                    document.put("version", deployVersion);
                                    try {
                                        // A write error, such as a duplicate key, is only logged
                                        // and the loop continues, so a deploy can finish with some
                                        // rows missing.
                                        mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(collectionName).insertOne(document);
                                    } catch (MongoWriteException e) {
                                        log.error("insert data error: ", e);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private void cleanMongoData(String application, String deployVersion, String dbName, String collectionName) {
        // Matches rows of the version that carry the application under either field name; deploy
        // itself writes athena_namespace.
        Bson bson = Filters.and(Filters.eq("version", deployVersion), Filters.or(Filters.eq("application", application), Filters.eq("athena_namespace", application)));
        mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(collectionName).deleteMany(bson);
    }

    /**
     * Deletes the neo4j nodes of the application (and the common namespaces for ESP actions) in the deploy version.
     *
     * @param application
     * @param data
     */
    private void cleanNeo4jCopyData(String application, String deployVersion, List<String> data) {
        // This holds when any line contains this text.
        if (data.stream().anyMatch(line -> line.contains("Create (action:Action:EspAction"))) {
            Map<String, Object> param = new HashMap<>();
            param.put("version", deployVersion);
            // Shared espCommon and common nodes of the version are cleared only when the data
            // recreates ESP actions.
            Neo4jManager.getNeo4jManager().ExecuteNoQuery("MATCH (node)  where node.version =$version and node.athena_namespace in ['espCommon','common'] and not any(label in labels(node) WHERE label in ['AppEntity','TenantEntity']) detach delete node", param);
        }
        Map<String, Object> param = new HashMap<>();
        param.put("nameSpace", application);
        param.put("version", deployVersion);
        // Removes this application's nodes of the version, keeping AppEntity and TenantEntity
        // nodes.
        Neo4jManager.getNeo4jManager().ExecuteNoQuery("MATCH (node)  where node.version =$version and node.athena_namespace =$nameSpace and not any(label in labels(node) WHERE label in ['AppEntity','TenantEntity']) detach delete node", param);
    }

    @Override
    public File[] getCompiledDataFiles(String application, JSONObject compiledData) {
        // Per-application folders under the configured roots, each path ending with a separator.
        String applicationCompileZipPath = compileZipPath + File.separator + application + File.separator;
        String applicationCompileDataPath = compileDataPath + File.separator + application + File.separator;
        String compiledDataFileId = compiledData.getString("compiledDataFileId");
        String compileVersion = compiledData.getString("version");
        // For example, application app1 with compile version 3 gives <zipRoot>/app1/app1_3.zip.
        String compileDataZipPath = StrUtil.format(applicationCompileZipPath + application + "_{}.zip", compileVersion);
        // Downloads the archive from the DMC service, using the file id stored on the compiledData
        // record.
        InputStream inputStream = dmcService.download(compiledDataFileId);
        FileUtil.writeFromStream(inputStream, compileDataZipPath);
        // Deletes the old unpacked tree so stale files from an earlier version are not deployed.
        this.delFolder(applicationCompileDataPath);
        ZipUtil.unzip(compileDataZipPath, applicationCompileDataPath);
        File compileDataDirector = SafeFileUtils.createFile(applicationCompileDataPath);
        NameFileFilter nameFileFilter = new NameFileFilter(".DS_Store");
        NotFileFilter notFileFilter = new NotFileFilter(nameFileFilter);
        // Walks all files recursively, skipping .DS_Store entries.
        List<File> files = FileUtil.loopFiles(compileDataDirector, notFileFilter);
        // total number of lines to deploy, used for progress tracking
        int total = files.stream().mapToInt(file -> FileUtil.readLines(file, "utf-8").size()).sum();
        // Progress starts with total and left both set to the line count; for example, files of 40
        // and 60 lines give 100. The mongo and cypher loops in deploy add one per line.
        DeployProcess deployProcess = new DeployProcess().setTotal(total).setLeft(total);
        redisCache.set(PARTITION, application, deployProcess);
        // Returns only the top-level entries, because deploy walks into them itself.
        File[] compileDataFiles = compileDataDirector.listFiles();
        return compileDataFiles;
    }

    @Override
    public Pagination queryOperateLogs(String appCode, String env, String type, Integer pageNum, Integer pageSize) {
        // The type filter always applies; appCode and env are added only when non-empty.
        Query query = new Query().addCriteria(Criteria.where("type").is(type));
        if (StrUtil.isNotEmpty(appCode)) {
            query.addCriteria(Criteria.where("application").is(appCode));
        }
        if (StrUtil.isNotEmpty(env)) {
            query.addCriteria(Criteria.where("deployParam.env").is(env));
        }
        // Counts before paging is applied, so the total covers every match.
        Long count = deployerMongoTemplate.count(query, DeployLog.class, "deployLog");
        // pageNum is 1-based, so page 1 maps to page index 0, and results are sorted newest first
        // by date. A pageNum below 1 gives a negative index, which PageRequest.of rejects.
        Pageable pageable = PageRequest.of(pageNum - 1, pageSize, Sort.by(Sort.Direction.DESC, "date"));
        query.with(pageable);
        List<DeployLog> logList = deployerMongoTemplate.find(query, DeployLog.class, "deployLog");
        Map<String, String> envMap = envService.getAllEnvNameMap();
        // For each log, fills envName from the env map and tenantIdList from tenantUsers, then
        // strips compileData, deployParam and process from the response. Logs without deployParam
        // are returned as stored.
        logList.forEach(deployLog -> {
            if (null != deployLog.getDeployParam()) {
                if (null != deployLog.getDeployParam().getEnv()) {
                    deployLog.setEnvName(envMap.get(deployLog.getDeployParam().getEnv()));
                }
                List<TenantUser> tenantUsers = deployLog.getDeployParam().getTenantUsers();
                if (CollUtil.isNotEmpty(tenantUsers)) {
                    List<String> tenantIdList = tenantUsers.stream().map(TenantUser::getTenantId).collect(Collectors.toList());
                    deployLog.setTenantIdList(tenantIdList);
                }
                deployLog.setCompileData(null).setDeployParam(null).setProcess(null);
            }
        });
        // PageImpl is used only to compute the totals; for example, a count of 45 with pageSize 20
        // gives 3 pages.
        Page<DeployLog> page = new PageImpl<>(logList, pageable, count);
        Pagination pagination = Pagination.builder().curPageNum(pageNum).totalPageNum(page.getTotalPages())
                .limit(pageSize).total(page.getTotalElements()).data(logList).build();
        return pagination;
    }

    @Override
    public String getSomeValue(String type, String key, String application) {
        // An unknown type or a missing value returns an empty string.
        String result = "";
        // justKey reads a plain key. merge reads a DeployProcess stored with key as the partition
        // and application as the field, the same form used with PARTITION.
        if (type.equals("justKey")) {
            Object valueObject = redisCache.get(key);
            if (valueObject != null) {
                result = JSON.toJSONString(valueObject);
            }
        } else if (type.equals("merge")) {
            DeployProcess deployProcess = redisCache.get(key, application, DeployProcess.class);
            if (deployProcess != null) {
                result = JSON.toJSONString(deployProcess);
            }
        }
        return result;
    }

    private void copyMongoData(String application, String deployVersion, File file) {
        // Expects file to contain database folders, each holding collection folders of JSON files
        // with one document per file.
        File[] mongoDataFiles = file.listFiles();
        if (mongoDataFiles == null || mongoDataFiles.length <= 0) {
            return;
        }
        for (File mongoDataFile : mongoDataFiles) {
            if (mongoDataFile.isDirectory()) {
                File[] files = mongoDataFile.listFiles();
                for (File f : files) {
                    if (f.isDirectory()) {
                        String collectionName = f.getName();
                        File[] collectionFiles = f.listFiles();
                        // the application collection is keyed by code instead of application
                        String applicationKey = "application";
                        if ("application".equals(collectionName)) {
                            applicationKey = "code";
                        }
                        // The application collection matches on code, other collections on
                        // application. Existing SYSTEM rows are removed before the files are
                        // inserted.
                        tenantDesignerMongoTemplate.remove(new Query(Criteria.where(applicationKey).is(application).and("tenantId").is("SYSTEM")), collectionName);
                        for (File f2 : collectionFiles) {
                            if (".DS_Store".equals(f2.getName())) {
                                continue;
                            }
                            String json = FileUtil.readString(f2, Charset.forName("utf-8"));
                            // Each file holds one whole document, unlike deploy, which reads one
                            // document per line.
                            Document document = Document.parse(json);
                            document.remove("_id");
                            document.put("version", deployVersion);
                            document.put("tenantId", "SYSTEM");
                            try {
                                // Insert errors are only logged, so one bad file does not stop the
                                // others.
                                tenantDesignerMongoTemplate.insert(document, collectionName);
                            } catch (Exception e) {
                                log.error("insert data error: ", e);

                            }

                        }
                    }
                }

            }
        }
    }

    /**
     * Deletes a folder and its contents.
     *
     * @param folderPath folder path
     */
    private void delFolder(String folderPath) {
        // Empties the folder first, then deletes the folder itself.
        delAllFile(folderPath);
        File myFilePath = SafeFileUtils.createFile(folderPath);
        FileUtil.del(myFilePath);
    }

    /**
     * Deletes all files under a folder.
     *
     * @param path folder path
     */
    private boolean delAllFile(String path) {
        boolean flag = false;
        File file = SafeFileUtils.createFile(path);
        // A missing path or a plain file returns false and deletes nothing.
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            // Adds a separator only when the path does not already end with one.
            if (path.endsWith(File.separator)) {
                temp = SafeFileUtils.createFile(path + tempList[i]);
            } else {
                temp = SafeFileUtils.createFile(path + File.separator + tempList[i]);
            }
            if (temp.isFile()) {
                FileUtil.del(temp);
            }
            // Subfolders are emptied and removed recursively. The return value is true only when
            // at least one subfolder was found.
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);
                delFolder(path + "/" + tempList[i]);
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void taskRelease(String version, String tmActivityId) {
        // Tenant and token come from the user bound to the current thread.
        String tenantId = AthenaUserLocal.getUser().getTenantId();
        String iamToken = AthenaUserLocal.getUser().getToken();
        // sendRequest moves the token into a header, which leaves no URI variables for the GET.
        Map paramMap = MapUtil.newHashMap();
        paramMap.put("token", iamToken);
        StringBuilder builder = new StringBuilder();
        // The URL is the uibot domain plus RELEASE_TASK_URL, then version, tenant and activity as
        // path segments; for example, 2.0, t1 and A1 append 2.0/t1/A1.
        builder.append(moduleConfig.getUibot().getDomain()).append(RELEASE_TASK_URL)
                .append(version).append("/" + tenantId).append("/" + tmActivityId);
        sendRequest(builder.toString(), HttpMethod.GET, paramMap, "Service Orchestration Task Publishing", restTemplate);
    }

    @Override
    public void systemParamSync() {
        String tenantId = AthenaUserLocal.getUser().getTenantId();
        String iamToken = AthenaUserLocal.getUser().getToken();
        RestTemplate commonRestTemplate = restTemplate;

        // Both lists come from generateList, so contains matches entries by name.
        List<Map> localParamsAdapter = generateList();

        List<Map> remoteParamsAdapter = generateList();

        // Local parameters are the SvcParam rows of type 1 for this tenant.
        List<Map> localParams = findSvcParamListByTypeAndTenantId(1, tenantId);
        localParamsAdapter.addAll(localParams);
        Map paramMap = MapUtil.newHashMap();
        paramMap.put("tenantId", tenantId);
        paramMap.put("token", iamToken);
        paramMap.put("routerKey", tenantId);
        // The remote call must return status 200 or it throws. Its response map is then converted
        // into name and value entries.
        Map contents = sendRequest(moduleConfig.getSmartdata().getDomain() + QUERY_PARAM_CONFIG_URL, HttpMethod.POST,
                paramMap, "smartdata query service orchestration parameters", commonRestTemplate);
        if (!CollectionUtils.isEmpty((Map<String, Object>) contents.get("response"))) {
            ((Map) contents.get("response")).forEach((key, value) -> {
                Map tmp = MapUtil.newHashMap();
                tmp.put("name", key);
                tmp.put("value", value);
                remoteParamsAdapter.add(tmp);
            });
        }

        // the adapter lists compare entries by "name" only
        List<Map> updateParams =
                localParamsAdapter.stream().filter(item -> remoteParamsAdapter.contains(item)).collect(Collectors.toList());

        // Remote names missing locally are deleted, local names missing remotely are added, and
        // names present on both sides are updated. For example, local {a,b} and remote {b,c} give
        // update b, delete c and add a.
        List<Map> deleteParams =
                remoteParamsAdapter.stream().filter(item -> !localParamsAdapter.contains(item)).collect(Collectors.toList());

        List<Map> addParams =
                localParamsAdapter.stream().filter(item -> !remoteParamsAdapter.contains(item)).collect(Collectors.toList());

        // Each request copies the entry into a new map, sends desc as value, and adds tenant,
        // token and routerKey; sendRequest moves the last two into headers.
        updateParams.forEach(item -> {
            Map params = BeanUtil.beanToMap(item);
            params.put("value", params.get("desc"));
            params.put("tenantId", tenantId);
            params.put("desc", null);
            params.put("token", iamToken);
            params.put("routerKey", tenantId);
            sendRequest(moduleConfig.getSmartdata().getDomain() + UPDATE_PARAM_CONFIG_URL, HttpMethod.POST, params,
                    "smartdata update service orchestration parameters", commonRestTemplate);
        });
        // A delete sends the remote name and value entry together with the tenant data.
        deleteParams.forEach(item -> {
            Map params = BeanUtil.beanToMap(item);
            params.put("tenantId", tenantId);
            params.put("token", iamToken);
            params.put("routerKey", tenantId);
            sendRequest(moduleConfig.getSmartdata().getDomain() + DELETE_PARAM_CONFIG_URL, HttpMethod.POST, params,
                    "smartdata deleting service orchestration parameters", commonRestTemplate);
        });
        addParams.forEach(item -> {
            Map params = BeanUtil.beanToMap(item);
            params.put("value", params.get("desc"));
            params.put("tenantId", tenantId);
            params.put("desc", null);
            params.put("token", iamToken);
            params.put("routerKey", tenantId);
            sendRequest(moduleConfig.getSmartdata().getDomain() + ADD_PARAM_CONFIG_URL, HttpMethod.POST, params,
                    "smartdata New Service Choreography Parameters", commonRestTemplate);
        });
    }

    /**
     * An ArrayList whose indexOf compares entries by their name values as strings;
     * ArrayList.contains uses indexOf, so it matches the same way.
     */
    private ArrayList<Map> generateList() {
        return new ArrayList<Map>() {
            @Override
            public int indexOf(Object o) {
                // A null element matches only a null entry.
                if (o == null) {
                    for (int i = 0; i < this.size(); i++) {
                        if (this.get(i) == null) {
                            return i;
                        }
                    }
                } else {
                    for (int i = 0; i < this.size(); i++) {
                        // An entry without a name makes toString throw a NullPointerException.
                        String name0 = ((Map) o).get("name").toString();
                        String name1 = this.get(i).get("name").toString();
                        if (name0.equals(name1)) {
                            return i;
                        }
                    }
                }
                return -1;
            }
        };
    }

    @Override
    public List<Map> findSvcParamListByTypeAndTenantId(int type, String tenantId) {
        Query query = new Query(Criteria.where("type").is(type).and("tenantId").is(tenantId));
        // Returns raw maps from the SvcParam collection of the designer database.
        return designerMongoTemplate.find(query, Map.class, "SvcParam");
    }

    private Map sendRequest(String url, HttpMethod method, Map params, String desc, RestTemplate template) {
        HttpHeaders headers = new HttpHeaders();
        // A missing token is sent as an empty header. The token is then removed so it is not sent
        // in the body or as a URI variable.
        headers.add("token", MapUtils.getString(params, "token", ""));
        params.remove("token");
        // routerKey becomes a header only when it is non-empty.
        if (!StringUtils.isEmpty(params.get("routerKey"))) {
            headers.add("routerKey", params.get("routerKey").toString());
            params.remove("routerKey");
        }
        Map contents = null;
        try {
            ResponseEntity<Map> result;
            switch (method.name()) {
                case "GET":
                    HttpEntity getEntity = new HttpEntity(null, headers);
                    // A GET sends no body; params only fill {placeholders} in the URL, if there
                    // are any.
                    result = template.exchange(url, HttpMethod.GET, getEntity, Map.class, params);
                    break;
                case "POST":
                    HttpEntity postEntity = new HttpEntity(params, headers);
                    result = template.exchange(url, HttpMethod.POST, postEntity, Map.class);
                    break;
                default:
                    throw new BusinessException(String.format("do not support method: %s", method.name()));
            }
            contents = result.getBody();
            // The status field in the body must equal 200. Otherwise the errorMessage is raised as
            // a BusinessException.
            if (HttpStatus.OK.value() != (Integer) contents.get("status")) {
                log.error(desc + "\u9519\u8bef:{}", contents);
                throw new BusinessException(desc + "error message:" + contents.get("errorMessage"));
            }
        } catch (RestClientException e) {
            log.error(desc + "\u8bf7\u6c42\u5f02\u5e38:{}", e.getMessage());
            throw new BusinessException(desc + "Request exception:" + e.getMessage());
        }
        return contents;
    }

    /**
     * Parses the last document into the given class.
     *
     * @param documents
     * @return
     */
    public Object getDocument(FindIterable<Document> documents, Class clazz) {
        // An empty cursor gives null. Otherwise every document is parsed and the last result is
        // kept, which is the only one when callers set limit 1.
        if (CollUtil.isNotEmpty(documents)) {
            Object obj = null;
            for (Document document : documents) {
                obj = JSON.parseObject(document.toJson(), clazz);
            }
            return obj;
        } else {
            return null;
        }
    }

    /**
     * Works like the class-typed overload but returns a plain JSONObject.
     */
    public JSONObject getDocument(FindIterable<Document> documents) {
        if (CollUtil.isNotEmpty(documents)) {
            JSONObject obj = null;
            for (Document document : documents) {
                obj = JSON.parseObject(document.toJson());
            }
            return obj;
        } else {
            return null;
        }
    }


}
