/*
 * Publishes "DataEntry" activities in up to three stages. In "new" mode it first deploys graph
 * (cypher) data for the selected Activity codes. Next it reads the compiled model-driven design
 * file and publishes each selected model to every target tenant through ModelDrivenPublish.
 * Finally, in "new" mode, it gathers the models' related data views, deploys each view's Mongo
 * record in its own request and records the assignment for each tenant. The private publish helper
 * pushes a page design's schema and table info through PageDesignService, logging and swallowing
 * each part's failure separately.
 */
package com.drarenor.athena.athena_deployer_service.publish;

import cn.hutool.core.io.FileUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.application.CollectionDomain;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athena_deployer_service.domain.dsl.Dsl;
import com.drarenor.athena.athena_deployer_service.domain.form.Form;
import com.drarenor.athena.athena_deployer_service.domain.form.LaunchProject;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.http.designer.DeployerServiceDesignerApiHelper;
import com.drarenor.athena.athena_deployer_service.http.km.dto.DeployAppReqDto;
import com.drarenor.athena.athena_deployer_service.service.deploy.AsyncService;
import com.drarenor.athena.athena_deployer_service.service.deploy.PageDesignService;
import com.drarenor.athena.athena_deployer_service.service.deploy.TenantService;
import com.drarenor.athena.athena_deployer_service.util.PageDesignPublishUtil;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;
import com.drarenor.athena.athena_deployer_service.util.TemplatePublishUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class DataEntryPublish extends BaseCustomPublishService implements CustomPublish {
    @Autowired
    private PageDesignService pageDesignService;
    @Autowired
    private TenantService tenantService;
    @Autowired
    private ModelDrivenPublish modelDrivenPublish;
    /**
     * Environment mode from configuration, passed to both the model publish and the publish-record
     * calls.
     */
    @Value("${envMode}")
    private String envMode;
    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private AsyncService asyncService;
    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;
    @Autowired
    private TemplatePublishUtil templatePublishUtil;

    /**
     * Activity模版发布
     * 1.先发布对应的activity的模版数据
     * 2.发布知识图谱数据（嵌入dataview)
     */
    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        AthenaUser currentUser = customPublishParam.getCurrentUser();
        String application = customPublishParam.getApplication();
        String deployVersion = customPublishParam.getDeployVersion();
        customPublishParam.getCommonApp();
        List<TenantUser> tenantUsers = customPublishParam.getTenantUsers();


        // Keys of "DataEntry" entities are Activity codes. The same list later filters the design
        // models by their "code" field.
        List<Object> pkValueList = publishEntityList.stream()
                .filter(publishEntity -> "DataEntry".equals(publishEntity.getType()))
                .map(publishEntity -> publishEntity.getPkValue()).collect(Collectors.toList());
        // Activity records are keyed by code; no database name is set for this graph collection.
        CollectionDomain collectionDomain = new CollectionDomain().setCollection("Activity").setPrimaryKey("code");
        String path = compileDataDirector.getPath();
        if ("new".equals(customPublishParam.getPublishMode())) {
            DeployAppReqDto deployAppReqDto = DeployAppReqDto.create(customPublishParam);
            // Builds the cypher statements for the selected codes. Unlike the mongo collection,
            // this call also takes deployVersion.
            List<String> cyphers = this.collectNeo4jData(collectionDomain, path, compileVersion, deployVersion, pkValueList);
            deployAppReqDto.setSinglePublishNeo4jData(cyphers, pkValueList, collectionDomain);
            // Unlike the sibling publishers, an empty request does not return here, because the
            // template stage below must still run.
            if (!deployAppReqDto.appDataIsEmpty()) {
                kmApiHelper.deployApp(deployAppReqDto, customPublishParam.getCurrentUser().getTenantId());
            }
        }
        String appToken = customPublishParam.getAppToken();
        // The design file is expected at <compile dir>/designer/modelDriven/<compileVersion>.json.
        // If it is absent, the template and data view stages are skipped.
        File modelFile = SafeFileUtils.createFile(path + File.separator + "designer" + File.separator + "modelDriven" + File.separator + compileVersion + ".json");
        List<JSONObject> pageDesignList = null;
        if (modelFile.exists()) {
            // Each line is parsed as one JSON model.
            List<String> data = FileUtil.readLines(modelFile, Charset.forName("utf-8"));
            //替换模版压缩包中本应用athena组件的版本号
            data = data.stream().map(s -> s.replaceAll("\\{athena_version}", "1.0")).collect(Collectors.toList());
            // Keeps only models whose code was selected. For example, keys [A] and lines with
            // codes A and B keep only A.
            pageDesignList = data.stream().map(item -> JSON.parseObject(item, JSONObject.class)).filter(item -> pkValueList.contains(item.getString("code"))).collect(Collectors.toList());

            JSONObject extProperties = customPublishParam.getExtProperties();
            // Both values stay empty strings when extProperties is null or empty.
            String apimgmtUrl = "";
            String apimgmtIntegrationToken = "";
            if(ObjectUtils.isNotEmpty(extProperties)){
                apimgmtUrl = extProperties.getString("apimgmtUrl");
                apimgmtIntegrationToken = extProperties.getString("apimgmtIntegrationToken");
            }
            //发布所有模版的定义
            for (TenantUser tenantUser : tenantUsers) {
                // Every model is published once per tenant, so 2 tenants and 3 models make 6
                // calls. The current user's tenant id is passed alongside each target tenant.
                String targetTenantId = tenantUser.getTenantId();
                for (JSONObject jsonObject : pageDesignList) {
                    modelDrivenPublish.justModelPublish(targetTenantId, envMode, jsonObject, apimgmtIntegrationToken, appToken, currentUser.getTenantId(),customPublishParam.getApplication(),true,apimgmtUrl);
                }
            }
            // Concatenates every model's relateViews array into one list. For example, [v1] and
            // [v2, v3] give [v1, v2, v3]; duplicates are kept.
            JSONArray totalRelateViews = new JSONArray();
            for (JSONObject model : pageDesignList) {
                JSONArray relateViews = model.getJSONArray("relateViews");
                // A model without "relateViews" contributes no views.
                if (relateViews != null) {
                    totalRelateViews.addAll(relateViews);
                }
            }
            // With no related views the method ends after the template stage.
            if (CollectionUtils.isEmpty(totalRelateViews)) {
                return;
            }
            // Templates are published in every mode, but data views only in "new" mode.
            if ("new".equals(customPublishParam.getPublishMode())) {
                // Reuses the variable for the dataView collection, keyed by code, replacing the
                // Activity domain used earlier.
                collectionDomain = new CollectionDomain().setDatabaseName("knowledgegraphSystem").setCollection("dataView").setPrimaryKey("code");

                // The merged relateViews list serves as the key list for the data view records.
                List<JSONObject> mongoData = this.collectMongoData(collectionDomain, path, compileVersion, totalRelateViews);
                // Each view record gets its own request, so a failure on one is logged and the
                // loop moves on.
                for (JSONObject mongoDatum : mongoData) {
                    try {
                        DeployAppReqDto deployAppReqDto1 = DeployAppReqDto.create(customPublishParam);
                        deployAppReqDto1.setSinglePublishMongoData(Arrays.asList(mongoDatum), totalRelateViews, collectionDomain);
                        // An empty request returns from the whole method, not just this iteration,
                        // so later views are not deployed.
                        if (deployAppReqDto1.appDataIsEmpty()) {
                            return;
                        }
                        kmApiHelper.deployApp(deployAppReqDto1, customPublishParam.getCurrentUser().getTenantId());

                        for (TenantUser tenantUser : tenantUsers) {
                            // Records a DATA_VIEW assignment for each tenant, using the view's own
                            // code and productCode.
                            asyncService.moduleAssignPublishRecord(tenantUser.getTenantId(), envMode, customPublishParam.getApplication(), mongoDatum.getString("code"), "DATA_VIEW", mongoDatum.getString("productCode"), null);
                        }
                    } catch (Exception e) {
                        log.error("insert data error: ", e);
                    }
                }
            }
        }

    }

    /**
     * Publishes one page design's schema and then its table info. The two try blocks are
     * independent, so a schema failure still lets the table publish run.
     */
    private void publish(String application, String token, String appToken, List<TenantUser> tenantUsers, JSONObject pageDesign) {
        List<String> tenantIds = tenantUsers.stream().map(tenantUser -> tenantUser.getTenantId()).collect(Collectors.toList());
        String code = pageDesign.getString("code");
        // Form must be present: a missing "form" yields null and the name lookup below throws
        // outside the try.
        Form form = pageDesign.getObject("form", Form.class);
        JSONObject activity = new JSONObject();
        activity.put("code", code);
        activity.put("name", form.getFormName().getZh_CN());
        try {
            Dsl dsl = pageDesign.getObject("detailDsl", Dsl.class);
            // If no component mapping is produced, params stays an empty object and is still
            // passed on.
            Map<String, List<String>> componentMapping = PageDesignPublishUtil.handleComponentIdMapping(form);
            JSONObject params = new JSONObject();
            if (componentMapping != null) {
                params = PageDesignPublishUtil.handleDslInfo(dsl, componentMapping);
            }
            // 处理正式环境跳转Url
            PageDesignPublishUtil.handleLaunchProjectInfo(params, JSON.parseObject(JSON.toJSONString(pageDesign.get("launchProject")), LaunchProject.class));
            pageDesignService.schemaPublish(token, appToken ,tenantIds, form, params);
        } catch (Exception e) {
            log.error("schema发布失败!pageDesignCode:" + pageDesign.getString("code"), e);
        }

        try {
            // The table rows are derived from the form and sent under the application with fixed
            // literal arguments.
            List<JSONObject> tableInfo = PageDesignPublishUtil.handleTbbTableInfo(form);
            pageDesignService.tbbPublish(token, "ExampleCorp-TEST", "table", application, tableInfo);
        } catch (Exception e) {
            log.error("tbb发布失败!", e);
        }

    }
}
