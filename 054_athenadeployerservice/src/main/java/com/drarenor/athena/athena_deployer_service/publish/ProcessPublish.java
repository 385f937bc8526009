/*
 * Publishes a process and the data tied to it, keyed by the pkValues of the request's "process"
 * entities. In "new" mode one DeployAppReqDto is filled step by step. It takes datamap and preset
 * records from the compile directory, applicationRelation key lists, MonitorRule Neo4j statements,
 * monitor and activity template records, and two optional line-per-record JSON files. If the
 * request holds app data it is sent to KM, and a module assignment record is then written for each
 * process and tenant user. Unless the method returned early, it finally refreshes the application
 * component list and the KM and ATMC caches using the first tenant user's id.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athena_deployer_service.http.atmc.AtmcApiHelper;
import com.drarenor.athena.athena_deployer_service.http.designer.DeployerServiceDesignerApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.KmApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.service.deploy.AsyncService;
import com.drarenor.athena.athena_deployer_service.service.deploy.TenantService;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;
import com.mongodb.MongoWriteException;

import java.io.File;
import java.nio.charset.Charset;
import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@Slf4j
public class ProcessPublish extends BaseCustomPublishService implements CustomPublish {

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private AsyncService asyncService;

    /**
     * There is no default in the placeholder; the value is only passed on to the module assignment
     * records.
     */
    @Value("${envMode}")
    private String envMode;

    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;

    /**
     * This field has the same name as the kmApiHelper used by the sibling publishers, so every
     * kmApiHelper call in this class goes to this injected instance.
     */
    @Autowired
    private KmApiHelper kmApiHelper;

    @Autowired
    private AtmcApiHelper atmcApiHelper;

    @Autowired
    private TenantService tenantService;

    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        JSONObject compileData = customPublishParam.getCompileData();
        AthenaUser tenantUser = customPublishParam.getCurrentUser();
        String applicationCode = customPublishParam.getApplication();
        List<TenantUser> tenantUsers = customPublishParam.getTenantUsers();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        String path = compileDataDirector.getPath();

        // 允许自定义发布时直接返回
        if (compileData != null && compileData.get("allowCustomPublish") != null && compileData.getBoolean("allowCustomPublish")) {
            return;
        }

        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();

        // "process".equals tolerates entities with a null type, which are simply left out.
        List<Object> pkValueList = publishEntityList.stream().filter(publishEntity -> "process".equals(publishEntity.getType()))
                .map(publishEntity -> publishEntity.getPkValue())
                .collect(Collectors.toList());

        // In any other mode, or with no process entities, only the component list update and cache
        // resets at the end run.
        if ("new".equals(customPublishParam.getPublishMode())) {


            if (!CollectionUtils.isEmpty(pkValueList)) {
                DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);

                // This one CollectionDomain is reused for the next steps: only its database and
                // collection change, and its primary key stays processId. So project,
                // processConditions, pageView, eventSubscribe and rules records are all keyed by
                // the process pkValues.
                CollectionDomain collectionDomain = new CollectionDomain().setDatabaseName("datamap")
                        .setCollection("process").setPrimaryKey("processId");
                //将流程的数据添加到mongoData中
                List<JSONObject> processMongoData = super.collectMongo(collectionDomain, path, compileVersion);
                // 单独发布数据
                deployAppReqDto.setSinglePublishMongoData(processMongoData, pkValueList, collectionDomain);


                collectionDomain.setDatabaseName("datamap").setCollection("project");
                List<JSONObject> projectMongoData = this.collectMongo(collectionDomain, path, compileVersion);
                // 单独发布数据
                deployAppReqDto.setSinglePublishMongoData(projectMongoData, pkValueList, collectionDomain);
                // Each project record's "code" field becomes a key; for example, projects with
                // codes P1 and P2 give [P1, P2]. A record without a code contributes null.
                List<Object> projectCode = projectMongoData.stream().map(o -> o.get("code")).collect(Collectors.toList());
                CollectionDomain projectCd = new CollectionDomain().setDatabaseName("knowledgegraphSystem").setCollection("applicationRelation").setPrimaryKey("code");
                // 单独发布数据，这里只要将projectCode加过来
                deployAppReqDto.setSinglePublishMongoData(null, projectCode, projectCd);


                collectionDomain.setDatabaseName("datamap").setCollection("task");
                List<JSONObject> taskMongoData = this.collectMongo(collectionDomain, path, compileVersion);
                // 单独发布数据
                List<Object> taskCode = taskMongoData.stream().map(o -> o.get("code")).collect(Collectors.toList());
                CollectionDomain taskCollectionDomain = new CollectionDomain().setDatabaseName("datamap")
                        .setCollection("task").setPrimaryKey("code");
                deployAppReqDto.setSinglePublishMongoData(taskMongoData, taskCode, taskCollectionDomain);


                collectionDomain.setCollection("processConditions").setDatabaseName("datamap");
                List<JSONObject> processConditionsMongoData = this.collectMongo(collectionDomain, path, compileVersion);
                // 单独发布数据
                deployAppReqDto.setSinglePublishMongoData(processConditionsMongoData, pkValueList, collectionDomain);
                // The task codes, not the process pkValues, are the keys added for
                // applicationRelation.
                CollectionDomain cd = new CollectionDomain().setDatabaseName("knowledgegraphSystem").setCollection("applicationRelation").setPrimaryKey("code");
                // 单独发布数据，这里只要将taskCode加过来
                deployAppReqDto.setSinglePublishMongoData(null, taskCode, cd);


                collectionDomain.setCollection("pageView").setDatabaseName("datamap");
                List<JSONObject> pageViewMongoData = this.collectMongo(collectionDomain, path, compileVersion);
                // 单独发布数据
                deployAppReqDto.setSinglePublishMongoData(pageViewMongoData, pkValueList, collectionDomain);
                // pageView is added twice: first as records keyed by the process pkValues, then as
                // a bare list of their codes under a code-keyed pageView domain.
                List<Object> pageViewCode = pageViewMongoData.stream().map(o -> o.get("code")).collect(Collectors.toList());
                CollectionDomain pageViewCd = new CollectionDomain().setDatabaseName("datamap").
                        setCollection("pageView").setPrimaryKey("code");
                // 单独发布数据，这里只要将pageViewCode加过来
                deployAppReqDto.setSinglePublishMongoData(null, pageViewCode, pageViewCd);


                collectionDomain.setDatabaseName("datamap").setCollection("eventSubscribe");
                List<JSONObject> eventSubscribeMongoData = this.collectMongo(collectionDomain, path, compileVersion);
                // 单独发布数据
                deployAppReqDto.setSinglePublishMongoData(eventSubscribeMongoData, pkValueList, collectionDomain);


                collectionDomain.setDatabaseName("preset").setCollection("rules");
                List<JSONObject> ruleMongoData = this.collectMongo(collectionDomain, path, compileVersion);
                // 单独发布数据
                deployAppReqDto.setSinglePublishMongoData(ruleMongoData, pkValueList, collectionDomain);
                CollectionDomain arCollectionDomain = new CollectionDomain().setDatabaseName("knowledgegraphSystem").
                        setCollection("applicationRelation").setPrimaryKey("code");
                // The file is expected at <compile
                // dir>/knowledgegraphSystem/applicationRelation/<compileVersion>.json; for
                // example, compileVersion "7" reads applicationRelation/7.json. Each line holds
                // one JSON object.
                String applicationRelationPath = path + File.separator + "knowledgegraphSystem" + File.separator + "applicationRelation"
                        + File.separator + compileVersion + ".json";
                File applicationRelationFile = SafeFileUtils.createFile(applicationRelationPath);
                if (applicationRelationFile.exists()) {
                    List<String> data = FileUtil.readLines(applicationRelationFile, Charset.forName("utf-8"));
                    // The regex matches the literal text {athena_version}, which is replaced with
                    // "1.0" on every line before parsing. These records are then added with a null
                    // key list.
                    data = data.stream().map(s -> s.replaceAll("\\{athena_version}", "1.0")).collect(Collectors.toList());
                    List<JSONObject> mongoData = data.stream().map(s -> JSONObject.parseObject(s)).collect(Collectors.toList());
                    // 单独发布数据
                    deployAppReqDto.setSinglePublishMongoData(mongoData, null, arCollectionDomain);


                }
                // A new domain is built here, with no database name set, so the earlier
                // process-keyed domain is not affected. The deploy version is passed only to this
                // Neo4j collection step.
                collectionDomain = new CollectionDomain().setCollection("MonitorRule")
                        .setPrimaryKey("code");
                List<String> cqlList = this.collectNeo4jData(collectionDomain, path, compileVersion, customPublishParam.getDeployVersion(), pkValueList);
                // 单独发布数据
                deployAppReqDto.setSinglePublishNeo4jData(cqlList, pkValueList, collectionDomain);


                // The MonitorRule domain is reused and moved to knowledgegraphSystem, keyed by
                // monitorRuleId. It is collected with the variant that also receives the process
                // pkValues.
                collectionDomain.setCollection("monitorRuleProductConfig").setDatabaseName("knowledgegraphSystem")
                        .setPrimaryKey("monitorRuleId");
                List<JSONObject> monitorRuleMongoData = this.collectMongoData(collectionDomain, path, compileVersion, pkValueList);
                deployAppReqDto.setSinglePublishMongoData(monitorRuleMongoData, pkValueList, collectionDomain);

                // Both activity template collections are keyed by adpDataSourceId, but still
                // receive the process pkValues as their key list.
                collectionDomain = new CollectionDomain().setCollection("activityTemplate").setDatabaseName("knowledgegraphSystem")
                        .setPrimaryKey("adpDataSourceId");
                List<JSONObject> activityTemplateMongoData = this.collectMongoData(collectionDomain, path, compileVersion, pkValueList);
                deployAppReqDto.setSinglePublishMongoData(activityTemplateMongoData, pkValueList, collectionDomain);

                collectionDomain = new CollectionDomain().setCollection("activityTemplateRel").setDatabaseName("knowledgegraphSystem")
                        .setPrimaryKey("adpDataSourceId");
                List<JSONObject> activityTemplateRelMongoData = this.collectMongoData(collectionDomain, path, compileVersion, pkValueList);
                deployAppReqDto.setSinglePublishMongoData(activityTemplateRelMongoData, pkValueList, collectionDomain);

                // Same file layout as applicationRelation. Here each record's own "code" value
                // becomes its key, and no version text is replaced.
                String subApproveConditionDropDownPath = path + File.separator + "knowledgegraphSystem" + File.separator + "subApproveConditionDropDown"
                        + File.separator + compileVersion + ".json";
                File subApproveConditionDropDownFile = SafeFileUtils.createFile(subApproveConditionDropDownPath);
                if (subApproveConditionDropDownFile.exists()) {
                    CollectionDomain subApproveConditionDropDownCollectionDomain = new CollectionDomain().setDatabaseName("knowledgegraphSystem").
                            setCollection("subApproveConditionDropDown").setPrimaryKey("code");
                    List<String> data = FileUtil.readLines(subApproveConditionDropDownFile, Charset.forName("utf-8"));
                    List<JSONObject> mongoData = data.stream().map(s -> JSONObject.parseObject(s)).collect(Collectors.toList());
                    // 单独发布数据
                    List<Object> codeList = mongoData.stream().map(e -> e.get("code")).collect(Collectors.toList());
                    deployAppReqDto.setSinglePublishMongoData(mongoData, codeList, subApproveConditionDropDownCollectionDomain);
                }
                // When nothing was collected, this return also skips the assignment records and
                // the final component list and cache refresh.
                if (deployAppReqDto.appDataIsEmpty()) {
                    return;
                }
                kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());

                // This runs only after the KM deploy call has returned. Any exception here is
                // logged and swallowed, so the refresh below still runs. For example, 2 process
                // records and 3 tenant users make 6 calls.
                try {

                    // 插入模组模型关系数数据

                    for (JSONObject process : processMongoData) {
                        for (TenantUser user : tenantUsers) {
                            asyncService.moduleAssignPublishRecord(user.getTenantId(), envMode, customPublishParam.getApplication(), process.getString("processId"), "PROCESS", "", null);
                        }
                    }
                } catch (Exception e) {
                    log.error("insert data error: ", e);
                }


            }

        }

        // At least one tenant user is required: an empty list throws IndexOutOfBoundsException
        // here. Only the first user's tenant id is used for the component list update and the KM
        // cache reset, and the version "1.0" matches the one written into applicationRelation
        // lines.
        String tenantId = tenantUsers.get(0).getTenantId();
        kmApiHelper.updateApplicationComponentList(customPublishParam.getApplication(), "1.0", tenantId);
        kmApiHelper.cacheReset(tenantId);
        atmcApiHelper.cacheReset();



    }

    /**
     * Reads the compiled process file from the same layout as the other JSON files, for example
     * datamap/process/7.json. Each line is parsed as a BSON Document, and the namespace, compile
     * version and version "1.0" are set on it. One assignment record is then written per tenant
     * user for its processId. Only MongoWriteException is caught, so any other exception ends the
     * loop.
     */
    private void updateProcessStatus(CustomPublishParam customPublishParam) {
        List<TenantUser> tenantUsers = customPublishParam.getTenantUsers();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        String path = compileDataDirector.getPath();
        String processName = path + File.separator + "datamap" + File.separator + "process" + File.separator + compileVersion + ".json";
        File processFile = SafeFileUtils.createFile(processName);
        if (processFile.exists()) {
            List<String> data = FileUtil.readLines(processFile, Charset.forName("utf-8"));
            for (String line : data) {
                Document process = Document.parse(line);
                process.put("athena_namespace", customPublishParam.getApplication());
                process.put("compileVersion", compileVersion);
                process.put("version", "1.0");
                try {
                    // 插入模组模型关系数数据

                    for (TenantUser user : tenantUsers) {
                        asyncService.moduleAssignPublishRecord(user.getTenantId(), envMode, customPublishParam.getApplication(), process.getString("processId"), "PROCESS", "", null);
                    }
                } catch (MongoWriteException e) {
                    log.error("insert data error: ", e);
                }


            }
        }
    }
}
