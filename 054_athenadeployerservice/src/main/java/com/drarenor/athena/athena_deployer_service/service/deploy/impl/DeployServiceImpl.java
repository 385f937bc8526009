/*
 * Publishes a compiled application into the runtime stores and keeps the per-version copies of
 * that data in step. A deploy downloads the newest compiled package from the file service and
 * unzips it. It then writes Mongo collections and Cypher scripts for the deploy version, returns
 * the designer records, and publishes form schemas, permissions, table info and reports to the
 * downstream services. Deploy progress is a DeployProcess kept in Redis under PARTITION and the
 * application code; it is seeded when the package is unpacked and advanced line by line while data
 * is written. Version copying, renaming and reverting work over the Mongo collections listed by
 * MongoUtil and over every node of a version in Neo4j. Every Neo4j write goes to driver1 and, when
 * it is configured, also to driver2.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.core.util.ZipUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.config.neo4j.Neo4jManager;
import com.drarenor.athena.athena_deployer_service.constant.BusinessExceptionCode;
import com.drarenor.athena.athena_deployer_service.constant.TbbDataTypeConstant;
import com.drarenor.athena.athena_deployer_service.domain.ApplicationData;
import com.drarenor.athena.athena_deployer_service.domain.activity.ActivityConfig;
import com.drarenor.athena.athena_deployer_service.domain.activity.Neo4jActivity;
import com.drarenor.athena.athena_deployer_service.domain.application.Application;
import com.drarenor.athena.athena_deployer_service.domain.deploy.DeployProcess;
import com.drarenor.athena.athena_deployer_service.domain.designer.File2DbResult;
import com.drarenor.athena.athena_deployer_service.domain.dsl.Dsl;
import com.drarenor.athena.athena_deployer_service.domain.dsl.component.AbstractComponent;
import com.drarenor.athena.athena_deployer_service.domain.form.Form;
import com.drarenor.athena.athena_deployer_service.domain.form.FormField;
import com.drarenor.athena.athena_deployer_service.domain.form.FormSchema;
import com.drarenor.athena.athena_deployer_service.domain.form.LaunchProject;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.Cql;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.CqlMapper;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.MyStatement;
import com.drarenor.athena.athena_deployer_service.domain.param.CleanMongoParam;
import com.drarenor.athena.athena_deployer_service.domain.param.CleanNeo4jParam;
import com.drarenor.athena.athena_deployer_service.domain.param.DeployParam;
import com.drarenor.athena.athena_deployer_service.domain.param.File2DbParam;
import com.drarenor.athena.athena_deployer_service.domain.param.PolicyBatchAddParam;
import com.drarenor.athena.athena_deployer_service.domain.param.SwitchVersionParam;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.http.designer.DeployerServiceDesignerApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.KmApiHelper;
import com.drarenor.athena.athena_deployer_service.service.deploy.AppEntityService;
import com.drarenor.athena.athena_deployer_service.service.deploy.DeployService;
import com.drarenor.athena.athena_deployer_service.service.deploy.PageDesignService;
import com.drarenor.athena.athena_deployer_service.service.deploy.StatementService;
import com.drarenor.athena.athena_deployer_service.service.deploy.TenantService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.athena_deployer_service.service.sd.SmartDataService;
import com.drarenor.athena.athena_deployer_service.util.MongoUtil;
import com.drarenor.athena.athena_deployer_service.util.Neo4jMultipleUtil;
import com.drarenor.athena.athena_deployer_service.util.PageDesignPublishUtil;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.RedisCache;
import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.drarenor.athena.athena_deployer_service.service.dmc.DmcService;
import com.mongodb.MongoWriteException;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.NotFileFilter;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.neo4j.driver.Driver;
import org.neo4j.driver.internal.InternalNode;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Spring service that implements DeployService; one shared instance serves every caller, so all
 * shared state is held in Redis, MongoDB, Neo4j and the static LOCK rather than in instance
 * fields.
 */
@Service
@Slf4j
public class DeployServiceImpl implements DeployService {
    @Autowired
    private MongoTemplate mongoTemplate;
    /**
     * Primary Neo4j driver; reads such as appPublishStatus and the node and relation scans for a
     * version copy go only to this one.
     */
    @Autowired
    private Driver driver1;
    /**
     * Optional second Neo4j domain. When no bean with this qualifier exists the field stays null;
     * the explicit null checks below then skip it, and Neo4jMultipleUtil also receives it as a
     * possible null.
     */
    @Autowired(required = false)
    @Qualifier("domain2Driver")
    private Driver driver2;
    /**
     * Root folder for downloaded compiled zips; a package lands at
     * <compileZipPath>/<application>/<application>_<version>.zip.
     */
    @Value(value = "${compile.zipPath}")
    private String compileZipPath;
    /**
     * Root folder where compiled zips are unpacked, one subfolder per application whose top-level
     * entries are database folders.
     */
    @Value(value = "${compile.dataPath}")
    private String compileDataPath;
    @Value(value = "${design.zipPath}")
    private String designZipPath;
    /**
     * Root folder for the design-data package; getDesignDataFiles uses it both for the zip and for
     * its unpacked contents.
     */
    @Value(value = "${design.dataPath}")
    private String designDataPath;
    /**
     * Holds the DeployProcess progress record that fileData2Db advances and that writeData2Db
     * completes.
     */
    @Autowired
    private RedisCache redisCache;
    @Autowired
    private DmcService dmcService;
    @Autowired
    private SmartDataService smartDataService;
    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;
    @Autowired
    private PageDesignService pageDesignService;
    @Autowired
    private AppEntityService appEntityService;
    @Autowired
    private TenantService tenantService;
    @Autowired
    private StatementService statementService;
    @Autowired
    private IamService iamService;
    @Autowired
    private KmApiHelper kmApiHelper;
    /**
     * Redis partition for deploy progress; the key inside it is the application code, so one
     * application has at most one progress record at a time.
     */
    public final static String PARTITION = "DEPLOY_PROCESS";
    /**
     * Component types whose options carry language titles; only groups and columns of these types
     * feed the dataI18n mapping.
     */
    private static final List<String> COMPENT_TYPE = Arrays.asList(new String[]{"SELECT", "RADIO_GROUP"});

    /**
     * Full deploy of one application: an optional version copy, picking the compiled package,
     * writing its data and publishing forms, then publishing reports. Each step depends on
     * compiledData being set first.
     */
    @Override
    public void deploy(DeployParam deployParam) {
        String application = deployParam.getApplication();
        // The copy runs before any data is written, so the deploy version already holds a full
        // copy of the current version when the new application data replaces its own part of it.
        if (Boolean.TRUE.equals(deployParam.getCopyOtherApplication())) {
            copyApplicationData(deployParam.getCurrentVersion(), deployParam.getDeployVersion());
        }
        // 发布设计器中应用最新的编译数据
        JSONObject compiledData = designerApiHelper.queryCompiledDataList(application, deployParam.getCurrentUser().getToken()).stream()
                .max(Comparator.comparing(data -> data.getDate("createDate")))
                .orElseThrow(() -> new BusinessException(application + ":The compilation package for this application was not found. Please compile before deploying!"));
        // The record chosen is the one with the latest createDate among all compiled records the
        // designer returns for the application; an empty list raises a BusinessException before
        // anything is written.
        deployParam.setCompiledData(compiledData);
        // Later steps stream over the tenant users without a null check, so a missing list is
        // replaced by an empty one; then no tenant gets schema, permission or policy grants.
        if (deployParam.getTenantUsers() == null) {
            deployParam.setTenantUsers(new ArrayList<>());
        }
        writeData2Db(deployParam);
        addReportPolicy(deployParam);
    }

    /**
     * Writes the compiled package of compiledData into Mongo and Neo4j under the deploy version,
     * then publishes each page design form. Each form's schema publish and permission publish runs
     * in its own try block, so one failing form is logged and the loop goes on.
     */
    @Deprecated
    @Override
    public void writeData2Db(DeployParam deployParam) {
        log.info("开始写入数据{}:{}", deployParam.getApplication(), Thread.currentThread().getId());
        String deployVersion = deployParam.getDeployVersion();
        JSONObject compiledData = deployParam.getCompiledData();
        String application = deployParam.getApplication();
        String env = deployParam.getEnv();
        String compileVersion = compiledData.getString("version");

        // Downloads and unzips the package and seeds the Redis progress record with the total line
        // count before any data is written.
        File[] compiledDataFiles = getCompiledDataFiles(application, compileVersion, compiledData);

        List<JSONObject> pageDesignList;
        try {
            File2DbParam file2DbParam = new File2DbParam();
            file2DbParam
                    .setApplication(application)
                    .setCompileDataFiles(compiledDataFiles)
                    .setDeployVersion(deployVersion)
                    .setCompileVersion(compileVersion);
            // Mongo and Cypher data are written inside this call; only records from designer
            // database folders come back as results, keyed by their collection name.
            List<File2DbResult> results = fileData2Db(file2DbParam);
            // Each pageDesign value goes through a JSON round trip so that typed reads such as
            // getObject("form", Form.class) work on a plain JSONObject.
            pageDesignList = results.stream()
                    .filter(result -> "pageDesign".equals(result.getKey()))
                    .map(result -> JSON.parseObject(JSON.toJSONString(result.getValue())))
                    .collect(Collectors.toList());
            List<JSONObject> adTemplateList = results.stream()
                    .filter(result -> "adTemplate".equals(result.getKey()))
                    .map(result -> JSON.parseObject(JSON.toJSONString(result.getValue())))
                    .collect(Collectors.toList());
        } catch (Exception e) {
            // Failures during the write are logged and rethrown as one generic BusinessException,
            // so the caller never sees the original exception type.
            log.error("写入数据失败：", e);
            for (File compileDataFile : compiledDataFiles) {
                FileUtil.del(compileDataFile.getAbsolutePath());
            }
            throw new BusinessException("Failed to write data. Please contact the developer");
        } finally {
            // The unpacked folders are always deleted, on success or failure, so every deploy
            // unpacks afresh and stale files cannot leak into the next run.
            for (File compileDataFile : compiledDataFiles) {
                FileUtil.del(compileDataFile);
            }
        }

        // The application entity is saved with the deploy version only after the data write has
        // succeeded; a failed write throws before reaching here.
        appEntityService.save(new Application().setCode(application).setVersion(deployVersion));

        AthenaUser currentUser = deployParam.getCurrentUser();
        // Schema, permission and tbb publishes use an integration token fetched for the current
        // user's tenant, not the user's own token.
        String token = iamService.getIntegrationToken(currentUser.getTenantId());
        String appToken = deployParam.getAppToken();
        // Both lists are built in tenant-user order, so tenantIds and tenantSids line up by index;
        // the schema publish takes ids and the permission publish takes sids.
        List<String> tenantIds = deployParam.getTenantUsers().stream().map(t -> t.getTenantId()).collect(Collectors.toList());
        List<Long> tenantSids = deployParam.getTenantUsers().stream().map(t -> t.getTenantSid()).collect(Collectors.toList());

        List<JSONObject> tableInfos = new ArrayList<>();
        // One pass per page design. The activity passed to the permission publish carries the
        // design code and the zh_CN form name; a form without a formName fails here, outside the
        // try blocks, and stops the whole loop.
        for (JSONObject jsonObject : pageDesignList) {
            Form form = jsonObject.getObject("form", Form.class);
            JSONObject activity = new JSONObject();
            activity.put("code", jsonObject.getString("code"));
            activity.put("name", form.getFormName().getZh_CN());
            // Builds the params for the schema publish: dataI18n option mappings when the form has
            // a schema, plus launchProject state actions when the design asks for them.
            try {
                Dsl dsl = jsonObject.getObject("detailDsl", Dsl.class);
                Map<String, List<String>> compentMapping = PageDesignPublishUtil.handleComponentIdMapping(form);
                JSONObject params = new JSONObject();
                if (compentMapping != null) {
                    params = PageDesignPublishUtil.handleDslInfo(dsl, compentMapping);
                }
                PageDesignPublishUtil.handleLaunchProjectInfo(params, JSON.parseObject(JSON.toJSONString(jsonObject.get("launchProject")), LaunchProject.class));
                pageDesignService.schemaPublish(token, appToken, tenantIds, form, params);
            } catch (Exception e) {
                log.error("schema发布失败!pageDesignCode:" + jsonObject.getString("code"), e);
            }
            // The permission publish is registered under the basicDataEntry module, one call per
            // page design.
            try {
                pageDesignService.iamPublish(token, new Application().setCode(application), tenantSids, ListUtil.toList(activity), "basicDataEntry");
            } catch (Exception e) {
                log.error("iam发布失败!pageDesignCode:" + jsonObject.getString("code"), e);
            }
            // Table info from every form is collected and sent in one tbb call after the loop;
            // forms without a schema add nothing.
            List<JSONObject> tableInfo = PageDesignPublishUtil.handleTbbTableInfo(form);
            if (!CollectionUtils.isEmpty(tableInfo)) {
                tableInfos.addAll(tableInfo);
            }
        }
        // A tbb publish failure is only logged, so the deploy still counts as done.
        try {
            pageDesignService.tbbPublish(token, env, "application", application, tableInfos);
        } catch (Exception e) {
            log.error("tbb发布失败!", e);
        }


        // Only the total counts lines from designer folders, which are not counted while writing,
        // so the processed count is set to the total here to mark the write finished.
        DeployProcess deployProcess = redisCache.get(PARTITION, application, DeployProcess.class);
        if (deployProcess!=null) {
            deployProcess.setDeployedNum(deployProcess.getTotal());
        }
        log.info("写入数据完成:{}", Thread.currentThread().getId());
    }

    /**
     * Publishes reports from the design package. neo4jActivity files become report activities and
     * activityConfigs files become configs; reports are split by pattern and category into tbb and
     * abi kinds, published, and then granted permissions when their config has an authority
     * prefix.
     */
    @Override
    public void addReportPolicy(DeployParam deployParam) {
        log.info("开始发布报表{}:{}", deployParam.getApplication(), Thread.currentThread().getId());
        JSONObject compiledData = deployParam.getCompiledData();
        String application = deployParam.getApplication();
        String env = deployParam.getEnv();
        String compileVersion = compiledData.getString("version");
        // Unlike the compiled package, the design package seeds no progress record.
        File[] designDataFiles = getDesignDataFiles(application, compileVersion, compiledData);
        List<JSONObject> activityConfigList = new ArrayList<>();
        List<JSONObject> reportList = new ArrayList<>();
        try {
            for (File designDataFile : designDataFiles) {
                if (designDataFile.isDirectory()) {
                    // Each top-level folder may hold athenadesigner/neo4jActivity; every file
                    // there is read whole as one JSON object, not line by line as fileData2Db
                    // reads.
                    String neo4jActivityPath = designDataFile.getPath() + File.separator + "athenadesigner" + File.separator + "neo4jActivity";
                    File neo4jActivityFile = SafeFileUtils.createFile(neo4jActivityPath);
                    if (neo4jActivityFile.exists()) {
                        File[] files = neo4jActivityFile.listFiles();
                        for (File file : files) {
                            String content = FileUtil.readString(file, Charset.forName("utf-8"));
                            JSONObject jsonObject = JSON.parseObject(content);
                            reportList.add(jsonObject);
                        }
                    }

                    // Activity configs come from knowledgegraphSystem/activityConfigs, again one
                    // JSON object per file.
                    String activityConfigPath = designDataFile.getPath() + File.separator + "knowledgegraphSystem" + File.separator + "activityConfigs";
                    File activityConfigFile = SafeFileUtils.createFile(activityConfigPath);
                    if (activityConfigFile.exists()) {
                        File[] files = activityConfigFile.listFiles();
                        for (File file : files) {
                            String content = FileUtil.readString(file, Charset.forName("utf-8"));
                            JSONObject jsonObject = JSON.parseObject(content);
                            activityConfigList.add(jsonObject);
                        }
                    }
                }
            }
        } catch (Exception e) {
            log.error("写入数据失败：", e);
            // Same handling as the data write: log, delete the unpacked files, rethrow as a
            // BusinessException; the finally block also deletes them on success.
            for (File compileDataFile : designDataFiles) {
                FileUtil.del(compileDataFile.getAbsolutePath());
            }
            throw new BusinessException("写入数据失败,请联系开发人员");
        } finally {
            for (File designDataFile : designDataFiles) {
                FileUtil.del(designDataFile);
            }
        }

        AthenaUser currentUser = deployParam.getCurrentUser();
        String integrationToken = iamService.getIntegrationToken(currentUser.getTenantId());

        List<String> tenantIds = deployParam.getTenantUsers().stream().map(t -> t.getTenantId()).collect(Collectors.toList());
        List<Long> tenantSids = deployParam.getTenantUsers().stream().map(t -> t.getTenantSid()).collect(Collectors.toList());

        List<ActivityConfig> activityConfigs = JSON.parseArray(JSON.toJSONString(activityConfigList), ActivityConfig.class);
        List<Neo4jActivity> neo4jActivities = JSON.parseArray(JSON.toJSONString(reportList), Neo4jActivity.class);
        // Configs are indexed by code so each report can find its config. Two configs with the
        // same code make Collectors.toMap throw IllegalStateException, which aborts the report
        // publish.
        Map<String, ActivityConfig> activityConfigMap = activityConfigs.stream().collect(Collectors.toMap(ActivityConfig::getCode, ActivityConfig -> ActivityConfig));
        // The two filters cannot overlap, since tbb needs category STATEMENT and abi needs
        // ABI-STATEMENT; a report that matches neither is neither published nor granted
        // permissions.
        List<Neo4jActivity> tbbReport = neo4jActivities.stream().filter(t -> isTbbStatement(t.getPattern(),t.getCategory())).collect(Collectors.toList());
        List<Neo4jActivity> abiReport = neo4jActivities.stream().filter(t -> isAbiStatement(t.getPattern(),t.getCategory())).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(tbbReport)) {
            // All tbb reports go to the statement service in one request listing their resCodes;
            // this payload carries the user's own token and the tbb inner token, not the
            // integration token.
            List<String> resCode = tbbReport.stream().map(Neo4jActivity::getResCode).collect(Collectors.toList());
            JSONObject tbbJsonObject = new JSONObject();
            tbbJsonObject.put("tenantIds", tenantIds);
            tbbJsonObject.put("appCode", application);
            tbbJsonObject.put("token", currentUser.getToken());
            tbbJsonObject.put("env", env);
            tbbJsonObject.put("tbbInnerToken", deployParam.getTbbInnerToken());
            tbbJsonObject.put("reportList", resCode);
            statementService.tbbStatementPublish(tbbJsonObject);

            // Permission setup runs per report after the batch publish. It is skipped when the
            // authority prefix is empty, and otherwise registers the report under the report
            // module and adds policies for all tenant users.
            for (Neo4jActivity activity : tbbReport) {
                String code = activity.getCode();
                ActivityConfig activityConfig = activityConfigMap.get(code);
                String authorityPrefix = activityConfig.getAuthorityPrefix();
                if (StringUtils.isNotEmpty(authorityPrefix)) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", activity.getCode());
                    jsonObject.put("name", activity.getName());
                    List<JSONObject> jsonObjectList = ListUtil.toList(jsonObject);
                    pageDesignService.iamPublish(integrationToken, new Application().setCode(application), tenantSids, jsonObjectList, "report");
                    ApplicationData applicationData = new ApplicationData();
                    applicationData.setAppId(application);
                    PolicyBatchAddParam policyBatchAddParam = new PolicyBatchAddParam();
                    policyBatchAddParam.setApplicationDataList(ListUtil.toList(applicationData));
                    policyBatchAddParam.setActivityList(jsonObjectList);
                    policyBatchAddParam.setTenantUsers(deployParam.getTenantUsers());
                    policyBatchAddParam.setModuleId("report");
                    tenantService.policyBatch(policyBatchAddParam, integrationToken, null);
                }
            }
        }
        // The isv code is looked up once for the current user's tenant and sent with every abi
        // publish.
        String isvCode = iamService.getIsvCode(currentUser.getTenantId());
        for(Neo4jActivity activity : abiReport){
            String code = activity.getCode();
            ActivityConfig activityConfig = activityConfigMap.get(code);
            // Each resid entry found in the config is published separately. For example, a config
            // with only STATEMENT__resid="r1" gives four entries all valued r1, so four publishes
            // for this report.
            Map<String, String> residMap = getResidByAc(activityConfig);
            for(String key : residMap.keySet()){
                String resid = residMap.get(key);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("isvCode",isvCode);
                jsonObject.put("resid",resid);
                jsonObject.put("tenantId",currentUser.getTenantId());
                jsonObject.put("code",code);
                jsonObject.put("appCode",application);
                statementService.abiStatementPublish(jsonObject);
            }
            // Abi reports get the same permission registration and policy batch as tbb reports,
            // but one report at a time.
            String authorityPrefix = activityConfig.getAuthorityPrefix();
            if (StringUtils.isNotEmpty(authorityPrefix)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", activity.getCode());
                jsonObject.put("name", activity.getName());
                List<JSONObject> jsonObjectList = ListUtil.toList(jsonObject);
                pageDesignService.iamPublish(integrationToken, new Application().setCode(application), tenantSids, jsonObjectList, "report");
                ApplicationData applicationData = new ApplicationData();
                applicationData.setAppId(application);
                PolicyBatchAddParam policyBatchAddParam = new PolicyBatchAddParam();
                policyBatchAddParam.setApplicationDataList(ListUtil.toList(applicationData));
                policyBatchAddParam.setActivityList(jsonObjectList);
                policyBatchAddParam.setTenantUsers(deployParam.getTenantUsers());
                policyBatchAddParam.setModuleId("report");
                tenantService.policyBatch(policyBatchAddParam, integrationToken, null);
            }
        }
        log.info("报表授权完成:{}", Thread.currentThread().getId());
    }

    /**
     * Pattern and category values that decide the report kind; a report is tbb or abi only when
     * both its pattern and its category match that kind's list.
     */
    protected static final List<String> PATTERN_TBB = Arrays.asList(new String[]{"STATEMENT", "MOBI-STATEMENT"});
    protected static final List<String> PATTERN_ABI = Arrays.asList(new String[]{"STATEMENT"});
    protected static final List<String> CATEGORY_TBB = Arrays.asList(new String[]{"STATEMENT"});
    protected static final List<String> CATEGORY_ABI = Arrays.asList(new String[]{"ABI-STATEMENT"});

    private boolean isTbbStatement(String pattern, String category) {
        return CATEGORY_TBB.contains(category) && PATTERN_TBB.contains(pattern);
    }

    private boolean isAbiStatement(String pattern, String category) {
        return CATEGORY_ABI.contains(category) && PATTERN_ABI.contains(pattern);
    }
    /**
     * Reads pages.condition-detail.extendedFields and returns only the four STATEMENT__resid keys.
     * When the base key is present, any missing locale key is filled with its value; otherwise
     * only the locale keys already present come back. Missing pages or condition-detail give an
     * empty map.
     */
    private Map<String,String> getResidByAc(ActivityConfig activityConfig){
        Map<String, Object> pages = activityConfig.getPages();
        Map<String,String> extendedFields = new HashMap<>();
        if (!ObjectUtils.isEmpty(pages) && !ObjectUtils.isEmpty(pages.get("condition-detail"))) {
            Map<String, Object> condition_detail = (Map<String, Object>) pages.get("condition-detail");
            if (!ObjectUtils.isEmpty(condition_detail)) {
                // The extendedFields map from the config is filled in place, so the added locale
                // keys also stay on the ActivityConfig object.
                extendedFields = (Map<String, String>) condition_detail.get("extendedFields");
                if (extendedFields == null) {
                    extendedFields = new HashMap<>();
                }
                // Example: {STATEMENT__resid: "a", STATEMENT__resid_zh_CN: "b"} becomes en_US="a",
                // zh_CN="b", zh_TW="a"; an explicit locale value is never overwritten.
                if (extendedFields.containsKey("STATEMENT__resid")) {
                    String defaultResid = extendedFields.get("STATEMENT__resid");
                    if (!extendedFields.containsKey("STATEMENT__resid_en_US")) {
                        extendedFields.put("STATEMENT__resid_en_US", defaultResid);
                    }
                    if (!extendedFields.containsKey("STATEMENT__resid_zh_CN")) {
                        extendedFields.put("STATEMENT__resid_zh_CN", defaultResid);
                    }
                    if (!extendedFields.containsKey("STATEMENT__resid_zh_TW")) {
                        extendedFields.put("STATEMENT__resid_zh_TW", defaultResid);
                    }
                }
            }
        }
        // Copying only the four resid keys into a new map keeps other extended fields out of the
        // result, so each returned entry leads to exactly one abi publish.
        Map<String,String> returnExtendedFields = new HashMap<>();
        if(extendedFields.containsKey("STATEMENT__resid")){
            returnExtendedFields.put("STATEMENT__resid",extendedFields.get("STATEMENT__resid"));
        }
        if(extendedFields.containsKey("STATEMENT__resid_en_US")){
            returnExtendedFields.put("STATEMENT__resid_en_US",extendedFields.get("STATEMENT__resid_en_US"));
        }
        if(extendedFields.containsKey("STATEMENT__resid_zh_CN")){
            returnExtendedFields.put("STATEMENT__resid_zh_CN",extendedFields.get("STATEMENT__resid_zh_CN"));
        }
        if(extendedFields.containsKey("STATEMENT__resid_zh_TW")){
            returnExtendedFields.put("STATEMENT__resid_zh_TW",extendedFields.get("STATEMENT__resid_zh_TW"));
        }
        return returnExtendedFields;
    }

    /**
     * Maps each table name to the field ids it owns: the root schema plus its direct children
     * only; deeper levels are not visited. Returns null when the form has no schema, which callers
     * treat as "skip dataI18n".
     */
    private Map<String, List<String>> handleCompentIdMapping(Form form) {
        Map<String, List<String>> map = new HashMap<>();
        FormSchema formSchema = form.getFormSchema();
        if (formSchema == null) {
            return null;
        }
        addMappingField(formSchema, map);
        List<FormSchema> childs = formSchema.getChildren();
        if (!CollectionUtils.isEmpty(childs)) {
            for (FormSchema child : childs) {
                addMappingField(child, map);
            }
        }
        return map;
    }

    /**
     * Example: a schema for table t_main with fields f1, f2 adds t_main -> [f1, f2]. A schema with
     * no fields adds nothing, and a repeated table name replaces the earlier entry.
     */
    private void addMappingField(FormSchema formSchema, Map<String, List<String>> map) {
        String userTableName = formSchema.getUserTableName();
        List<FormField> formFields = formSchema.getFields();
        if (!CollectionUtils.isEmpty(formFields)) {
            List<String> formIdList = new ArrayList<>();
            for (FormField formField : formFields) {
                formIdList.add(formField.getFieldId());
            }
            map.put(userTableName, formIdList);
        }
    }

    /**
     * Gathers option entries from every layout's groups and column definitions, then groups them
     * per table by field id. A null DSL or an empty layout yields an empty object with no dataI18n
     * key.
     */
    private JSONObject handleDslInfo(Dsl dsl, Map<String, List<String>> map) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        if (dsl == null) {
            return jsonObject;
        }
        List<AbstractComponent> layouts = dsl.getLayout();
        if (CollectionUtils.isEmpty(layouts)) {
            return jsonObject;
        }
        for (AbstractComponent layout : layouts) {
            if (layout == null) {
                continue;
            }
            // Main-form components come from groups and table columns from columnDefs; both append
            // to the same array, so getObjByArray groups them together.
            handleMainField(layout, jsonArray);
            handleChildField(layout, jsonArray);
        }
        // Option entries whose fieldId belongs to no mapped table are dropped at this step.
        JSONObject dataI18n = getObjByArray(jsonArray, map);
        jsonObject.put("dataI18n", dataI18n);
        return jsonObject;
    }

    /**
     * Adds the state transfer actions only when needStatusAction is set and the list is not empty;
     * otherwise params has no launchProject key.
     */
    private void handleLaunchProjectInfo(JSONObject params, LaunchProject launchProject) {
        if (launchProject != null && launchProject.getNeedStatusAction() && !CollectionUtils.isEmpty(launchProject.getStateTransferAction())) {
            params.put("launchProject", launchProject.getStateTransferAction());
        }
    }

    /**
     * For each SELECT or RADIO_GROUP group with options, emits one entry per option: fieldId from
     * the group's schema, dataValue from the option's value, i18nMapping from the option's
     * lang.title.
     */
    private void handleMainField(AbstractComponent layout, JSONArray jsonArray) {
        List<Map<String, Object>> groups = layout.getGroup();
        if (CollectionUtils.isEmpty(groups)) {
            return;
        }
        for (Map<String, Object> group : groups) {
            String type = (String) group.get("type");
            // Groups of any other type, or without an options list, add nothing.
            if (!COMPENT_TYPE.contains(type)) {
                continue;
            }
            List<Map<String, Object>> options = (List<Map<String, Object>>) group.get("options");
            if (options == null) {
                continue;
            }
            String schema = (String) group.get("schema");
            for (Map<String, Object> option : options) {
                JSONObject field = new JSONObject();
                field.put("fieldId", schema);
                field.put("dataValue", option.get("value"));
                Map<String, Object> lang = (Map<String, Object>) option.get("lang");
                field.put("i18nMapping", lang.get("title"));
                jsonArray.add(field);
            }
        }
    }

    /**
     * Same extraction as handleMainField, one level deeper: every columnDef holds a columns list,
     * and each qualifying column contributes one entry per option.
     */
    private void handleChildField(AbstractComponent layout, JSONArray jsonArray) {
        List<Map<String, Object>> columnDefs = layout.getColumnDefs();
        if (CollectionUtils.isEmpty(columnDefs)) {
            return;
        }
        for (Map<String, Object> columnDef : columnDefs) {
            List<Map<String, Object>> columns = (List<Map<String, Object>>) columnDef.get("columns");
            if (CollectionUtils.isEmpty(columns)) {
                continue;
            }
            for (Map<String, Object> column : columns) {
                String type = (String) column.get("type");
                if (!COMPENT_TYPE.contains(type)) {
                    continue;
                }
                List<Map<String, Object>> options = (List<Map<String, Object>>) column.get("options");
                if (options == null) {
                    continue;
                }
                String schema = (String) column.get("schema");
                for (Map<String, Object> option : options) {
                    JSONObject field = new JSONObject();
                    field.put("fieldId", schema);
                    field.put("dataValue", option.get("value"));
                    Map<String, Object> lang = (Map<String, Object>) option.get("lang");
                    field.put("i18nMapping", lang.get("title"));
                    jsonArray.add(field);
                }
            }
        }
    }

    /**
     * Builds tableName -> [entries] by scanning the whole entry array once per table. For example,
     * map {t1:[f1], t2:[f1,f2]} with entries for f1 and f2 gives t1:[f1] and t2:[f1,f2]; a field
     * listed under two tables appears in both.
     */
    private JSONObject getObjByArray(JSONArray jsonArray, Map<String, List<String>> map) {
        JSONObject returnJson = new JSONObject();
        for (String key : map.keySet()) {
            List<String> fieldIdList = map.get(key);
            JSONArray fieldArray = new JSONArray();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String fieldId = jsonObject.getString("fieldId");
                // A table whose fields match no entry still gets a key with an empty array.
                if (fieldIdList.contains(fieldId)) {
                    fieldArray.add(jsonObject);
                }
            }
            returnJson.put(key, fieldArray);
        }
        return returnJson;
    }

    /**
     * Builds the single tbb table descriptor for a form: formId, the zh_CN name when present, the
     * main table name and field schema, and a child list for direct children. A form without a
     * schema yields null, which the caller skips.
     */
    private List<JSONObject> handleTbbTableInfo(Form form) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("formId", form.getFormId());
        MultiLanguageDTO multiLanguageDTO = form.getFormName();
        if (multiLanguageDTO != null) {
            jsonObject.put("tableNameCn", multiLanguageDTO.getZh_CN());
        }

        // This check comes after formId and the name are set, but the partly built object is
        // dropped, so a schema-less form sends nothing.
        if (form.getFormSchema() == null) {
            return null;
        }

        jsonObject.put("tableName", form.getFormSchema().getUserTableName());
        JSONArray schemaArray = new JSONArray();
        // Every field becomes {title, dataType, name}; dataType goes through TbbDataTypeConstant
        // so the field type is expressed in the tbb service's terms.
        for (FormField formField : form.getFormSchema().getFields()) {
            JSONObject schemaJson = new JSONObject();
            schemaJson.put("title", formField.getFieldName());
            schemaJson.put("dataType", TbbDataTypeConstant.transDateType(formField.getFieldType()));
            schemaJson.put("name", formField.getFieldId());
            schemaArray.add(schemaJson);
        }
        jsonObject.put("schema", schemaArray);

        // A child with no fields still appears with its tableName but without a schema key.
        List<FormSchema> childs = form.getFormSchema().getChildren();
        if (!CollectionUtils.isEmpty(childs)) {
            JSONArray childArray = new JSONArray();
            for (FormSchema formSchema : childs) {
                JSONObject childJson = new JSONObject();
                childJson.put("tableName", formSchema.getUserTableName());
                List<FormField> formFields = formSchema.getFields();
                if (!CollectionUtils.isEmpty(formFields)) {
                    JSONArray childSchemaArray = new JSONArray();
                    for (FormField formField : formFields) {
                        JSONObject schemaJson = new JSONObject();
                        schemaJson.put("title", formField.getFieldName());
                        schemaJson.put("dataType", TbbDataTypeConstant.transDateType(formField.getFieldType()));
                        schemaJson.put("name", formField.getFieldId());
                        childSchemaArray.add(schemaJson);
                    }
                    childJson.put("schema", childSchemaArray);
                }
                childArray.add(childJson);
            }
            jsonObject.put("child", childArray);
        }

        List<JSONObject> tableInfos = new ArrayList<>();
        tableInfos.add(jsonObject);
        return tableInfos;
    }

    /**
     * Walks the unpacked package. The cypher folder is run as Cypher statements, designer folders
     * are returned as records, and every other folder is written to the Mongo database of the same
     * name, one subfolder per collection. Each target is cleared for the deploy version before it
     * is written, so deploying the same version again replaces rather than doubles the data.
     */
    public List<File2DbResult> fileData2Db(File2DbParam file2DbParam) {
        List<File2DbResult> results = new ArrayList<>();
        File[] compileDataFiles = file2DbParam.getCompileDataFiles();
        String application = file2DbParam.getApplication();
        String deployVersion = file2DbParam.getDeployVersion();
        String compileVersion = file2DbParam.getCompileVersion();

        // Only folders are handled; plain files at the top of the package are ignored.
        for (File compileDataFile : compileDataFiles) {
            if (compileDataFile.isDirectory()) {
                String dbName = compileDataFile.getName();
                if ("cypher".equals(dbName)) {
                    File[] files = compileDataFile.listFiles();
                    for (File file : files) {
                        if (!".DS_Store".equals(file.getName())) {
                            List<String> data = FileUtil.readLines(file, Charset.forName("utf-8"));
                            // cypher copy前先清数据
                            cleanNeo4jCopyData(application, deployVersion, data);
                            // Each line is one full Cypher statement run alone, not inside a
                            // shared transaction, so a failure part way leaves the earlier lines
                            // applied.
                            for (String line : data) {
                                DeployProcess deployProcess = redisCache.get(PARTITION, application, DeployProcess.class);
                                if (deployProcess!= null) {
                                    deployProcess.deployedNumIncrease();
                                    // The progress type shows the label being written. For
                                    // example, "create (node:Activity{...})" gives neo4j.Activity,
                                    // while a line without "node:" before "{", such as a relation
                                    // statement, gives neo4j.Relation.
                                    String label = StrUtil.subBetween(line, "node:", "{");
                                    if (StrUtil.isBlank(label)) {
                                        label = "Relation";
                                    }
                                    deployProcess.setType("neo4j." + label);
                                }
                                // Both version placeholders are replaced with the deploy version,
                                // so common and application nodes land in the same version.
                                line = line.replaceAll("\\{athena_version}", deployVersion);
                                line = line.replaceAll("\\{common_version}", deployVersion);
                                Neo4jMultipleUtil.executeCql(line, driver1, driver2);
                            }
                        }
                    }
                } else {
                    File[] files = compileDataFile.listFiles();
                    for (File file : files) {
                        if (file.isDirectory()) {
                            String collectionName = file.getName();
                            File[] dataFile = file.listFiles();
                            // Designer data is not stored here; each line becomes a JSON record
                            // tagged with its collection name and returned to the caller, which
                            // picks out pageDesign and adTemplate records.
                            if ("athenadesigner".equals(dbName) || "designer".equals(dbName)) {
                                for (File f : dataFile) {
                                    if (!".DS_Store".equals(f.getName())) {
                                        List<String> data = FileUtil.readLines(f, Charset.forName("utf-8"));
                                        for (String line : data) {
                                            JSONObject jsonObject = JSON.parseObject(line);
                                            File2DbResult file2DbResult = new File2DbResult().setKey(collectionName).setValue(jsonObject);
                                            results.add(file2DbResult);
                                        }
                                    }
                                }
                            } else {
                                // mongo copy前先清数据
                                cleanMongoData(application, deployVersion, dbName, collectionName);
                                // Mongo lines are one document each. Progress advances per line,
                                // and its type becomes db.collection.
                                for (File f : dataFile) {
                                    if (!".DS_Store".equals(f.getName())) {
                                        List<String> data = FileUtil.readLines(f, Charset.forName("utf-8"));
                                        for (String line : data) {
                                            DeployProcess deployProcess = redisCache.get(PARTITION, application, DeployProcess.class);
                                            if (deployProcess!= null) {
                                                deployProcess.deployedNumIncrease();
                                                deployProcess.setType(dbName + "." + collectionName);
                                            }
                                            Document document = Document.parse(line);
                                            // The stored _id is removed so Mongo assigns a new
                                            // one, avoiding key clashes with other versions'
                                            // copies; isMigrate is removed too.
                                            document.remove("_id");
                                            document.remove("isMigrate");
                                            // These four tags are what cleanMongoData and the
                                            // public Mongo clean later match on, so inserted
                                            // documents must keep them.
                                            document.put("athena_namespace", application);
                                            document.put("compileVersion", compileVersion);
                                            document.put("application", application);
                                            document.put("version", deployVersion);
                                            try {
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
        }
        return results;
    }

    /**
     * Clears the deploy version's nodes before a Cypher file is replayed. AppEntity and
     * TenantEntity nodes always survive, since they hold application and tenant state across
     * versions.
     */
    private void cleanNeo4jCopyData(String application, String deployVersion, List<String> data) {
        // If the file creates EspAction nodes it carries the shared common data, so common and
        // espCommon nodes of this version are deleted first as well.
        if (data.stream().anyMatch(line -> line.contains("Create (action:Action:EspAction"))) {
            Map<String, Object> param = new HashMap<>();
            param.put("version", deployVersion);
            String cql = "MATCH (node)  where node.version =$version and node.nameSpace in ['espCommon','common'] and not any(label in labels(node) WHERE label in ['AppEntity','TenantEntity']) detach delete node";
            Neo4jMultipleUtil.executeCql(cql, param, driver1, driver2);
        }

        Map<String, Object> param = new HashMap<>();
        param.put("nameSpace", application);
        param.put("version", deployVersion);
        String cql = "MATCH (node)  where node.version =$version and node.nameSpace =$nameSpace and not any(label in labels(node) WHERE label in ['AppEntity','TenantEntity']) detach delete node";
        Neo4jMultipleUtil.executeCql(cql, param, driver1, driver2);
    }

    /**
     * Deletes documents of the deploy version whose application or athena_namespace equals the
     * application; other applications' documents in the same collection stay.
     */
    private void cleanMongoData(String application, String deployVersion, String dbName, String collectionName) {
        Bson bson = Filters.and(Filters.eq("version", deployVersion), Filters.or(Filters.eq("application", application), Filters.eq("athena_namespace", application)));
        mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(collectionName).deleteMany(bson);
    }

    /**
     * Links the version's ROLE__ACTIVITY tags of one application to the performer and charge
     * related objects by code prefix. Using MERGE means running it twice creates no duplicate USE
     * relations.
     */
    @Override
    public void modifyDifferenceData(String applicationCode, String version) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("version", version);
        param.put("applicationCode", applicationCode);
        String cql1 = "match (tag:Tag) where tag.version=$version and tag.athena_namespace=$applicationCode and tag.category='ROLE__ACTIVITY' and tag.code starts with 'performer__' " +
                "match (relatedObject:RelatedObject) where relatedObject.id='performer' and relatedObject.version=$version merge (relatedObject)-[:USE]->(tag)";

        String cql2 = "match (tag:Tag) where tag.version=$version and tag.athena_namespace=$applicationCode and tag.category='ROLE__ACTIVITY' and tag.code starts with 'charge__' " +
                "match (relatedObject:RelatedObject) where relatedObject.id='charge' and relatedObject.version=$version merge (relatedObject)-[:USE]->(tag)";
        Neo4jMultipleUtil.executeCql(cql1, param, driver1, driver2);
        Neo4jMultipleUtil.executeCql(cql2, param, driver1, driver2);
    }

    /**
     * Downloads and unpacks the compiled zip, counts every line of every file except .DS_Store
     * entries across all levels, and stores a new progress record with total and left both set to
     * that count. Returns the top-level entries, which are the database folders.
     */
    private File[] getCompiledDataFiles(String application, String version, JSONObject compiledData) {
        String applicationCompileZipPath = compileZipPath + File.separator + application + File.separator;
        String applicationCompileDataPath = compileDataPath + File.separator + application + File.separator;
        String compiledDataFileId = compiledData.getString("compiledDataFileId");
        // Example: application app1 with version 3 gives <compileZipPath>/app1/app1_3.zip.
        String compileDataZipPath = StrUtil.format(applicationCompileZipPath + application + "_{}.zip", version);
        downloadFileFromDmc(compiledDataFileId, compileDataZipPath);
        ZipUtil.unzip(compileDataZipPath, applicationCompileDataPath);

        File compileDataDirector = SafeFileUtils.createFile(applicationCompileDataPath);
        NameFileFilter nameFileFilter = new NameFileFilter(".DS_Store");
        NotFileFilter notFileFilter = new NotFileFilter(nameFileFilter);
        List<File> files = FileUtil.loopFiles(compileDataDirector, notFileFilter);
        // Counting reads every file once before the write reads it again, so the total is known
        // before any line is processed.
        int total = files.stream()
                .mapToInt(file1 -> FileUtil.readLines(file1, "utf-8").size())
                .sum();
        // A new record replaces any earlier progress for the application, so each deploy starts
        // counting from zero.
        DeployProcess deployProcess = new DeployProcess().setTotal(total).setLeft(total);
        redisCache.set(PARTITION, application, deployProcess);
        File[] compileDataFiles = compileDataDirector.listFiles();
        return compileDataFiles;
    }

    /**
     * Same download and unzip as the compiled package, but using designDataFileId, and without
     * seeding any progress.
     */
    private File[] getDesignDataFiles(String application, String version, JSONObject compiledData) {
        String applicationDesignZipPath = designDataPath + File.separator + application + File.separator;
        String applicationDesignDataPath = designDataPath + File.separator + application + File.separator;
        String designDataFileId = compiledData.getString("designDataFileId");
        String compileDataZipPath = StrUtil.format(applicationDesignZipPath + application + "_{}.zip", version);
        downloadFileFromDmc(designDataFileId, compileDataZipPath);
        ZipUtil.unzip(compileDataZipPath, applicationDesignDataPath);

        File designDataDirector = SafeFileUtils.createFile(applicationDesignDataPath);
        File[] designDataFiles = designDataDirector.listFiles();
        return designDataFiles;
    }

    private void copyStandardDesignData2Tenant(String application, String compileVersion,
                                               String deployVersion, JSONObject compiledData, AthenaUser currentUser) {
    }

    private void copyFileData2DB(String application, File[] dataFiles, String deployVersion, AthenaUser athenaUser) {
    }

    /**
     * Copies SYSTEM-tenant data from a folder of database folders, whose subfolders are
     * collections. Writes go through MongoTemplate's default database; the database folder name is
     * only used to walk the tree.
     */
    private void copyMongoData(String application, String deployVersion, File applicationFile) {
        File[] mongoDataFiles = applicationFile.listFiles();
        if (mongoDataFiles != null && mongoDataFiles.length > 0) {
            for (File mongoDataFile : mongoDataFiles) {
                if (mongoDataFile.isDirectory()) {
                    File[] files = mongoDataFile.listFiles();
                    for (File file : files) {
                        if (file.isDirectory()) {
                            String collectionName = file.getName();
                            File[] collectionFiles = file.listFiles();
                            // 先清除目标数据
                            String applicationKey = "application";
                            // The application collection identifies its owner by code; all other
                            // collections use an application field.
                            if ("application".equals(collectionName)) {
                                applicationKey = "code";
                            }
                            // Existing SYSTEM documents of this application are removed first, so
                            // the copy replaces them instead of adding beside them.
                            mongoTemplate.remove(new Query(Criteria.where(applicationKey).is(application).and("tenantId").is("SYSTEM")), collectionName);
                            for (File f : collectionFiles) {
                                if (!".DS_Store".equals(f.getName())) {
                                    // Each file is read whole as one document, unlike fileData2Db,
                                    // which treats every line as a document.
                                    String json = FileUtil.readString(f, Charset.forName("utf-8"));
                                    Document document = Document.parse(json);
                                    document.remove("_id");
                                    document.put("version", deployVersion);
                                    document.put("tenantId", "SYSTEM");
                                    try {
                                        mongoTemplate.insert(document, collectionName);
                                    } catch (Exception e) {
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

    private void copyNeo4jData(String application, String deployVersion, File dataFile, AthenaUser athenaUser) {
    }


    /**
     * Finds the publish progress record with the highest majorVersionNum and, unless it is flagged
     * as already copied, copies its version into the next major version on a background thread.
     * The method returns at once; the flag is set only after a successful copy.
     */
    @Override
    public void checkApplicationVersion() {
        JSONObject publishProgressResult = mongoTemplate.findOne(new Query().with(Sort.by(Sort.Order.desc("majorVersionNum"))).limit(1),
                JSONObject.class, "publishProgressResult");
        Boolean nextVersionCopied = publishProgressResult.getBoolean("nextVersionCopied");
        if (nextVersionCopied == null || !nextVersionCopied) {
            ThreadUtil.execute(() -> {
                Integer majorVersionNum = publishProgressResult.getInteger("majorVersionNum");
                String minorVersion = publishProgressResult.getString("minorVersion");
                String currentVersion = majorVersionNum + "." + minorVersion;
                // Example: majorVersionNum 4 and minorVersion "1" give current version 4.1 and
                // target version 5.1.
                String deployVersion = ++majorVersionNum + "." + minorVersion;
                Boolean result = copyApplicationData(currentVersion, deployVersion);
                if (result) {
                    Update update = new Update();
                    update.set("nextVersionCopied", true);
                    // Setting the flag on that same record stops later checks from starting the
                    // copy again.
                    mongoTemplate.upsert(new Query(Criteria.where("_id").is(publishProgressResult.get("_id"))), update, "publishProgressResult");
                }
            });
        }
    }

    /**
     * Renames version oldVersion to newVersion. Existing newVersion data is deleted first, then
     * old documents are relabelled; in Neo4j the version property is set on every node.
     */
    @Override
    public void updateDataVersion(String oldVersion, String newVersion) {
        List<HashMap<String, Object>> initMongoList = MongoUtil.getMongoCollection();
        Bson filter = Filters.eq("version", oldVersion);
        Bson deleteFilter = Filters.eq("version", newVersion);
        Bson update = new Document("$set", new Document().append("version", newVersion));
        for (HashMap<String, Object> initMongo : initMongoList) {
            ((List<String>) initMongo.get("collectionName")).forEach(collection -> {
                // Deleting before updating keeps the collection from holding two document sets
                // under newVersion.
                mongoTemplate.getMongoDatabaseFactory().getMongoDatabase((String) initMongo.get("dbName")).getCollection(collection).deleteMany(deleteFilter);
                mongoTemplate.getMongoDatabaseFactory().getMongoDatabase((String) initMongo.get("dbName")).getCollection(collection).updateMany(filter, update);
            });
        }
        List<Cql> cqlList = new ArrayList<>();
        HashMap<String, Object> param = new HashMap<>();
        param.put("version", newVersion);
        Cql updateCql = new Cql();
        updateCql.setCql("match (node) set node.version=$version");
        updateCql.setParams(param);
        Cql deleteCql = new Cql();
        deleteCql.setCql("match (node) where node.version=$version detach delete node");
        deleteCql.setParams(param);
        // The delete must run before the update in the same transaction; the other way round, the
        // delete would match and remove the nodes just relabelled.
        cqlList.add(deleteCql);
        cqlList.add(updateCql);
        Neo4jManager neo4jManager1 = new Neo4jManager(driver1);
        neo4jManager1.ExecuteTransactionNoQuery(cqlList);
        // The second domain gets the same statements in its own transaction, so the domains commit
        // separately.
        if (driver2 != null) {
            Neo4jManager neo4jManager2 = new Neo4jManager(driver2);
            neo4jManager2.ExecuteTransactionNoQuery(cqlList);
        }
    }

    /**
     * Moves tenants to a version: tenant entities are created first, then the application entity,
     * then tenant version and relations, so the relation step can match nodes that already exist.
     */
    @Override
    public void switchVersion(SwitchVersionParam switchVersionParam) {
        String version = switchVersionParam.getVersion();
        String application = switchVersionParam.getApplication();
        List<String> tenantIdList = switchVersionParam.getTenantIdList();
        Boolean commonApp = switchVersionParam.getCommonApp();

        tenantService.createTenants(tenantIdList, version);

        updateAppEntityVersion(application, tenantIdList, version, commonApp);
        updateTenantVersion(tenantIdList, application, version, commonApp);
    }

    /**
     * Like switchVersion, but tenants may already exist and the AppEntity node is left as it is.
     */
    @Override
    public void createAllTenantEntityAndCommonRelation(SwitchVersionParam switchVersionParam) {
        log.info("-----开始创建所有租户与common的relation----------");
        String version = switchVersionParam.getVersion();
        String application = switchVersionParam.getApplication();
        List<String> tenantIdList = switchVersionParam.getTenantIdList();
        Boolean commonApp = switchVersionParam.getCommonApp();

        tenantService.createOrUpdateTenants(tenantIdList, version);
        updateTenantVersion(tenantIdList, application, version, commonApp);
        log.info("-----创建所有租户与common的relation结束----------");
    }

    /**
     * Collects the tenant Cypher and runs it in one transaction per domain. The tenant config
     * change, the common-app relation call and the Mongo product relations happen outside that
     * transaction, before it runs.
     */
    public void updateTenantVersion(List<String> tenantIdList, String application, String version, Boolean commonApp) {

        log.info("更新租户版本：租户:{},版本:{} ...", tenantIdList, version);
        List<Cql> cqlList = new ArrayList<>();
        cqlList.add(CqlMapper.updateTenantVersion(tenantIdList, version));
        // This runs before the Cypher, so a later Cypher failure leaves the tenant config already
        // changed.
        tenantService.modifyTenantConfig(version, tenantIdList);
        cqlList.add(CqlMapper.mergeTenantAppEntityRelation(tenantIdList, application));
        // For a common app the relation is created through the km service with the same version as
        // old and new; otherwise the tenant data relation statements join this transaction.
        if (commonApp) {
            kmApiHelper.mergeCommonAppRelaWithVirtualTenant(application, version, version);
        } else {
            List<Cql> mergeTenantAndAppDataRelationCql = tenantService.getMergeTenantAndAppDataRelationCql(application, version, version, tenantIdList);
            cqlList.addAll(mergeTenantAndAppDataRelationCql);
        }
        // 构建租户和产品之间的关系
        updateTenantProductRelation(tenantIdList, application, version);

        log.info("更新租户--开始执行cql：" + JSON.toJSONString(cqlList));
        // The list holds the tenant version update, the tenant-to-app relation and, for non-common
        // apps, the data relations, and is run in that order.
        new Neo4jManager(driver1).ExecuteTransactionNoQuery(cqlList);
        if (driver2 != null) {
            new Neo4jManager(driver2).ExecuteTransactionNoQuery(cqlList);
        }
        log.info("更新租户版本完成：租户:{},版本:{} ...", tenantIdList, version);
    }

    /**
     * Makes sure each tenant has a tenantProductRelation document for every project of this
     * application version in the datamap database, inserting only the missing ones.
     */
    private void updateTenantProductRelation(List<String> tenantIdList, String application, String version) {
        Bson projectFilter = Filters.and(Filters.eq("athena_namespace", application), Filters.eq("version", version));
        FindIterable<Document> projectDocuments = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("project").find(projectFilter);
        Set<String> projectCodeList = new HashSet<>();
        projectDocuments.forEach(projectDocument -> {
            String code = projectDocument.getString("code");
            projectCodeList.add(code);
        });
        if (CollUtil.isNotEmpty(projectCodeList)) {
            for (String tenantId : tenantIdList) {
                // The lookup is restricted to this application's project codes, so the found codes
                // are always a subset of projectCodeList.
                Bson tenantProductRelationFilter = Filters.and(Filters.eq("tenantId", tenantId), Filters.eq("objectType", "project"), Filters.in("objectCode", projectCodeList));
                FindIterable<Document> tenantProductRelationDocuments = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("tenantProductRelation").find(tenantProductRelationFilter);
                Set<String> relatedProjectCodeList = new HashSet<>();
                for (Document document : tenantProductRelationDocuments) {
                    String relatedProjectCode = document.getString("objectCode");
                    relatedProjectCodeList.add(relatedProjectCode);
                }
                // Because of that subset, the symmetric difference is just the missing codes. For
                // example, projects {A, B, C} with existing relations {A} give {B, C}, and two
                // documents are inserted.
                Collection<String> disjunction = CollUtil.disjunction(projectCodeList, relatedProjectCodeList);
                if (CollUtil.isNotEmpty(disjunction)) {
                    for (String projectCode : disjunction) {
                        Document tenantProductRelation = new Document();
                        tenantProductRelation.put("tenantId", tenantId);
                        tenantProductRelation.put("objectType", "project");
                        tenantProductRelation.put("objectCode", projectCode);
                        mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("tenantProductRelation").insertOne(tenantProductRelation);
                    }
                }
            }
        }
    }

    /**
     * Builds, but does not run, the statements that relate one tenant to the application's tasks,
     * activities, actions and monitor rules; the CqlMapper calls get driver1 to look up what
     * already exists.
     */
    private List<Cql> mergeTenantVersionRelation(String tenantId, String application, String version) {
        log.info("更新{}关联的版本", tenantId);
        List<Cql> transactionCqlList = new ArrayList<>();
        Cql tenantTaskRelationCql = CqlMapper.mergeTenantAndTaskExcludeTenantTask(application, tenantId, driver1);
        transactionCqlList.add(tenantTaskRelationCql);
        List<Cql> tenantActivityRelationCqlList = CqlMapper.mergeTenantAndActivityExcludeTenantActivity(application, tenantId, driver1);
        transactionCqlList.addAll(tenantActivityRelationCqlList);
        Cql tenantActionCql = CqlMapper.mergeTenantAndActionExcludeTenantAction(application, tenantId, driver1);
        transactionCqlList.add(tenantActionCql);
        List<Cql> tenantMonitorRuleCql = CqlMapper.mergeTenantAndActivityExcludeTenantMonitorRule(application, tenantId, driver1);
        transactionCqlList.addAll(tenantMonitorRuleCql);
        log.info("更新完成: 更新{}关联的版本", tenantId);
        return transactionCqlList;
    }

    /**
     * Per-tenant variant of updateTenantProductRelation: it counts the relations for each project
     * with its own query and inserts one when none exist.
     */
    private void updateDTDTenantVersion(String tenantId, String application, String version) {

        Bson projectFilter = Filters.and(Filters.eq("athena_namespace", application), Filters.eq("version", version));
        FindIterable<Document> projectDocuments = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("project").find(projectFilter);
        projectDocuments.forEach(projectDocument -> {
            Bson tenantProductRelationFilter = Filters.and(Filters.eq("tenantId", tenantId), Filters.eq("objectType", "project"), Filters.eq("objectCode", projectDocument.getString("code")));
            FindIterable<Document> tenantProductRelationDocuments = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("tenantProductRelation").find(tenantProductRelationFilter);
            AtomicInteger tenantProductRelationCount = new AtomicInteger();
            tenantProductRelationDocuments.forEach(tenantProductRelationDocument -> {
                tenantProductRelationCount.getAndIncrement();
            });

            if (tenantProductRelationCount.get() < 1) {
                Document tenantProductRelation = new Document();
                tenantProductRelation.put("tenantId", tenantId);
                tenantProductRelation.put("objectType", "project");
                tenantProductRelation.put("objectCode", projectDocument.getString("code"));
                mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("datamap").getCollection("tenantProductRelation").insertOne(tenantProductRelation);
            }
        });
    }

    /**
     * Saves the application entity for the tenants, then merges the AppEntity node by code. The
     * version is set only when the node is created, so an existing node keeps its earlier version.
     */
    private void updateAppEntityVersion(String application, List<String> tenantIdList, String version, Boolean commonApp) {
        appEntityService.save(new Application().setCode(application).setVersion(version), tenantIdList);
        Map<String, Object> param = new HashMap<>();
        param.put("code", application);
        param.put("version", version);
        StringBuilder cql = new StringBuilder("MERGE (n:AppEntity{code:$code})");
        // For a common app the flag is written into the statement text as the literal true, both
        // on create and on match, so an existing node gets marked too.
        if (commonApp) {
            cql.append(StrUtil.format(" ON CREATE SET n.version = $version, n.commonApp = {} ", commonApp));
            cql.append(StrUtil.format(" ON MATCH SET n.commonApp = {} ", commonApp));
        } else {
            cql.append(" ON CREATE SET n.version = $version ");
        }
        Neo4jMultipleUtil.executeCql(cql.toString(), param, driver1, driver2);
    }

    /**
     * Static, so it covers every copy inside this JVM, but it does not coordinate separate service
     * instances.
     */
    private static ReentrantLock LOCK = new ReentrantLock();

    /**
     * Copies every non-entity node, relation and configured Mongo document of oldVersion into
     * newVersion. A second call while a copy is running fails at once instead of waiting. On
     * failure newVersion is reverted and globalConfig.applicationCopied is set false before the
     * BusinessException.
     */
    @Override
    public Boolean copyApplicationData(String oldVersion, String newVersion) {
        // Checking the lock first turns a concurrent call into a LOCKED BusinessException instead
        // of a blocked thread.
        boolean locked = LOCK.isLocked();
        if (locked) {
            throw new BusinessException(BusinessExceptionCode.LOCKED, "Copying app data, please try again later!");
        }
        LOCK.lock();
        try {
            log.info("开始复制{}版本数据至{}版本......", oldVersion, newVersion);
            Neo4jManager neo4jManager1 = new Neo4jManager(driver1);
            addNeo4jVersion(newVersion, oldVersion, neo4jManager1);
            if (driver2 != null) {
                Neo4jManager neo4jManager2 = new Neo4jManager(driver2);
                addNeo4jVersion(newVersion, oldVersion, neo4jManager2);
            }
            addMongoVersion(newVersion, oldVersion);
            Update update = new Update();
            update.set("applicationCopied", true);
            // An empty query in upsert updates the first globalConfig document, or inserts one
            // when none exists.
            mongoTemplate.upsert(new Query(), update, "globalConfig");
            log.info("复制完成");
            return true;
        } catch (Exception e) {
            log.error(newVersion + "版本数据复制失败", e);
            // Reverting removes whatever the copy had already written to newVersion in Neo4j and
            // Mongo; revert itself refuses version 1.0.
            revert(newVersion);
            Update update = new Update();
            update.set("applicationCopied", false);
            mongoTemplate.upsert(new Query(), update, "globalConfig");
            throw new BusinessException("旧版数据复制失败!");
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * True when driver1 holds any AppEntity node with this code; driver2 is not asked.
     */
    @Override
    public Boolean appPublishStatus(String appCode) {
        StringBuilder cql = new StringBuilder("MATCH (n:AppEntity) WHERE n.code = $appCode return n");
        Map<String, Object> param = new HashMap<>();
        param.put("appCode", appCode);
        Neo4jManager neo4jManager1 = new Neo4jManager(driver1);
        List<Map<String, Object>> result = neo4jManager1.ExecuteQuery(cql.toString(), param);
        if (CollectionUtils.isEmpty(result)) {
            return false;
        }
        return true;
    }


    /**
     * Deletes an application's nodes of one version from both domains, matching nameSpace or
     * athena_namespace, while AppEntity and TenantEntity nodes are kept.
     */
    @Override
    public void cleanNeo4jData(CleanNeo4jParam cleanNeo4jParam) {
        cleanNeo4jParam.getCleanEsp();
        log.info("begin to cleanNeo4jData!");
        String deployVersion = cleanNeo4jParam.getDeployVersion();
        String application = cleanNeo4jParam.getApplication();
        List<Cql> cqlList = new ArrayList<>();
        Map<String, Object> param = new HashMap<>();
        param.put("nameSpace", application);
        param.put("version", deployVersion);
        String cql = "MATCH (node)  where node.version =$version and (node.nameSpace =$nameSpace or node.athena_namespace=$nameSpace) and not any(label in labels(node) WHERE label in ['AppEntity','TenantEntity']) detach delete node";
        cqlList.add(new Cql().setCql(cql).setParams(param));
        // Runs through the transactional helper, so the delete is all or nothing within each
        // domain.
        Neo4jMultipleUtil.executeCqlTrans(cqlList, driver1, driver2);
        log.info("cleanNeo4jData have been done!");
    }

    /**
     * Deletes one application's documents of one version from the given database-to-collections
     * map.
     */
    @Override
    public void cleanMongoData(CleanMongoParam cleanMongoParam) {
        Map<String, List<String>> collectionInfo = cleanMongoParam.getCollectionInfo();
        String application = cleanMongoParam.getApplication();
        log.info("begin to cleanMongoData!");
        collectionInfo.forEach((dbName, collectionNameList) -> {
            // A document matches when its version is the deploy version or the literal
            // "{athena_version}" text, it belongs to the application, and it is either system data
            // (no tenantId or SYSTEM) or a tenant's individualCase publish. Other tenant-specific
            // documents are kept. In MongoDB, an equals-null filter also matches a missing field.
            Bson bson = Filters.and(
                    Filters.or(Filters.eq("version", cleanMongoParam.getDeployVersion()), Filters.eq("version", "{athena_version}")),
                    Filters.or(Filters.eq("application", application), Filters.eq("athena_namespace", application)),
                    Filters.or(
                            Filters.eq("tenantId", null),
                            Filters.eq("tenantId", "SYSTEM"),
                            Filters.and(
                                    Filters.ne("tenantId", null),
                                    Filters.ne("tenantId", "SYSTEM"),
                                    Filters.eq("athena_publishType", "individualCase")
                            )
                    )
            );
            for (String collectionName : collectionNameList) {
                mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(collectionName).deleteMany(bson);
            }
        });
        log.info("cleanMongoData have been done!");
    }

    /**
     * Copies the prodVersion graph into version on one domain. Every node except TenantEntity and
     * AppEntity is recreated with its labels and its properties, with only version changed, and
     * old internal ids are mapped to new ones. Relations are then rebuilt between the copies.
     */
    private void addNeo4jVersion(String version, String prodVersion, Neo4jManager neo4jManager) {
        ConcurrentHashMap<Long, Long> nodeNeo4jIdMap;
        nodeNeo4jIdMap = new ConcurrentHashMap<>();
        HashMap<String, Object> param = new HashMap<>();
        param.put("version", prodVersion);
        // The nodes and relations are both read before any node is created, so the new copies
        // never appear in the relation list.
        List<Map<String, Object>> nodeResultList = neo4jManager
                .ExecuteQuery("match (node) where node.version = $version and not any(label in labels(node) WHERE label in ['TenantEntity','AppEntity']) return node", param);
        // Only relations whose two ends both carry prodVersion are read; relations to nodes of
        // other versions are not copied.
        List<Map<String, Object>> relationList = neo4jManager.ExecuteQuery("match (startNode)-[relation]->(endNode) where startNode.version = $version and endNode.version = $version and not any(startNodeLabel in labels(startNode) WHERE startNodeLabel in ['TenantEntity']) return id(startNode) as startNodeId,type(relation) as relationType,id(endNode) as endNodeId", param);
        for (Map<String, Object> nodeResult : nodeResultList) {
            StringBuffer nodeCypher = new StringBuffer("create (node");
            Collection<String> labels = ((InternalNode) nodeResult.get("node")).labels();
            for (String label : labels) {
                nodeCypher.append(":").append(quoteIdentifier(label));
            }
            // The properties are passed as one map parameter, so values never need escaping; only
            // labels are built into the text and are quoted.
            nodeCypher.append(") set node = $properties return id(node) as nodeId");
            // The properties are copied into a new map before the version is changed.
            Map<String, Object> properties = new HashMap<>(((InternalNode) nodeResult.get("node")).asMap());
            properties.put("version", version);
            Map<String, Object> createParam = new HashMap<>();
            createParam.put("properties", properties);
            List<Map<String, Object>> newNodeResultList = neo4jManager.ExecuteQuery(nodeCypher.toString(), createParam);
            Long newNodeNeo4jId = Convert.toLong(newNodeResultList.get(0).get("nodeId"));
            // Each entry maps an old internal id to the internal id of its copy, read from the
            // created node's nodeId.
            nodeNeo4jIdMap.put(((InternalNode) nodeResult.get("node")).id(), newNodeNeo4jId);
        }
        // map the old node ids of each relation to the ids of the copied nodes
        relationList.forEach(relation -> {
            relation.put("startNodeId", nodeNeo4jIdMap.get(relation.get("startNodeId")));
            relation.put("endNodeId", nodeNeo4jIdMap.get(relation.get("endNodeId")));
        });
        // Relations with an end that was not copied are dropped; for example a relation to an
        // AppEntity node has no new id and is left out.
        relationList.removeIf(relation -> relation.get("startNodeId") == null || relation.get("endNodeId") == null);
        List<MyStatement> relationStatementList = new ArrayList<>();
        for (Map<String, Object> relation : relationList) {
            long startNodeId = (Long) relation.get("startNodeId");
            long endNodeId = (Long) relation.get("endNodeId");
            String relationCypher = String.format("match (startNode),(endNode) WHERE id(startNode)=%d and id(endNode)=%d merge (startNode)-[relation:%s]->(endNode)", startNodeId, endNodeId, quoteIdentifier(String.valueOf(relation.get("relationType"))));
            relationStatementList.add(new MyStatement(relationCypher));
        }
        // Each relation is merged in its own statement with the new ids written into the text;
        // MERGE keeps a repeated pair of ids from creating a duplicate relation.
        for (Map<String, Object> relation : relationList) {
            long startNodeId = (Long) relation.get("startNodeId");
            long endNodeId = (Long) relation.get("endNodeId");
            String relationCypher = String.format("match (startNode),(endNode) WHERE id(startNode)=%d and id(endNode)=%d merge (startNode)-[relation:%s]->(endNode)", startNodeId, endNodeId, quoteIdentifier(String.valueOf(relation.get("relationType"))));
            neo4jManager.ExecuteNoQuery(relationCypher);
        }
    }

    /**
     * Backtick-quotes a label or relation type and doubles any backtick inside, so "a`b" becomes
     * "`a``b`" and cannot end the identifier early.
     */
    private static String quoteIdentifier(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /**
     * For every collection listed by MongoUtil, copies the oldVersion documents as new documents
     * tagged newVersion, with _id removed so new ids are assigned.
     */
    private void addMongoVersion(String newVersion, String oldVersion) {
        List<HashMap<String, Object>> initMongoList = MongoUtil.getMongoCollection();
        Bson bson = Filters.eq("version", oldVersion);
        for (HashMap<String, Object> initMongo : initMongoList) {
            ((List<String>) initMongo.get("collectionName")).forEach(collection -> {
                List<Document> newDocuments = new ArrayList<>();
                FindIterable<Document> documents = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase((String) initMongo.get("dbName"))
                        .getCollection(collection).find(bson);
                documents.forEach(document -> {
                    Document newDocument = new Document(document);
                    newDocument.remove("_id");
                    newDocument.put("version", newVersion);
                    newDocuments.add(newDocument);
                });
                // The MongoDB driver rejects insertMany with an empty list, so collections with no
                // old-version documents are skipped.
                if (!newDocuments.isEmpty()) {
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase((String) initMongo.get("dbName")).getCollection(collection).insertMany(newDocuments);
                }
            });
        }
    }

    /**
     * Deletes everything stored under one version: all Neo4j nodes except AppEntity and
     * TenantEntity in both domains, and matching documents in every collection listed by
     * MongoUtil.
     */
    public void revert(String version) {
        // Version 1.0 is refused outright, so this method can never remove it.
        if ("1.0".equals(version)) {
            throw new BusinessException("Illegal version number!");
        }
        Map<String, Object> param = new HashMap<>();
        param.put("version", version);
        String cql1 = "MATCH (node)  where node.version =$version and not any(label in labels(node) WHERE label in ['AppEntity','TenantEntity']) detach delete node";
        String cql2 = "MATCH (node)  where node.version =$version and node.nameSpace in ['espCommon','common'] and not any(label in labels(node) WHERE label in ['AppEntity','TenantEntity']) detach delete node";
        Neo4jMultipleUtil.executeCql(cql1, param, driver1, driver2);
        Neo4jMultipleUtil.executeCql(cql2, param, driver1, driver2);
        List<HashMap<String, Object>> mongoCollection = MongoUtil.getMongoCollection();
        Bson bson = Filters.eq("version", version);
        for (HashMap<String, Object> map : mongoCollection) {
            String dbName = (String) map.get("dbName");
            List<String> collections = (List<String>) map.get("collectionName");
            collections.forEach(collection ->
                    mongoTemplate.getMongoDatabaseFactory().getMongoDatabase(dbName).getCollection(collection).deleteMany(bson));
        }
    }

    /**
     * Streams the file service download straight to destPath, so the zip is on disk before it is
     * unzipped.
     */
    private void downloadFileFromDmc(String fileId, String destPath) {
        InputStream inputStream = dmcService.download(fileId);
        FileUtil.writeFromStream(inputStream, destPath);
    }
}
