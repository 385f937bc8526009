package com.drarenor.athena.athena_deployer_service.publish;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.TenantUser;
import com.drarenor.athena.athena_deployer_service.domain.apimgmt.ApiMgmtBaseInfo;
import com.drarenor.athena.athena_deployer_service.domain.deploy.CustomPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.deploy.PublishEntity;
import com.drarenor.athena.athenadeployer.domain.AthenaUser;
import com.drarenor.athena.athena_deployer_service.http.designer.DeployerServiceDesignerApiHelper;
import com.drarenor.athena.athena_deployer_service.http.esp.DeployerServiceEspApiHelper;
import com.drarenor.athena.athena_deployer_service.service.apimgmt.ApimgmtService;
import com.drarenor.athena.athena_deployer_service.service.deploy.AsyncService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.athena_deployer_service.util.SafeFileUtils;
import com.mongodb.client.FindIterable;
import com.mongodb.client.model.Filters;

import java.io.File;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * Publishes model-driven data: APIs to apimgmt, models to ESP, and publish records per tenant,
 * skipping models unchanged since their last record.
 */
@Service
@Slf4j
public class ModelDrivenPublish extends BaseCustomPublishService implements CustomPublish{

    @Autowired
    private DeployerServiceDesignerApiHelper designerApiHelper;

    @Autowired
    private ApimgmtService apimgmtService;

    @Autowired
    private IamService iamService;

    @Autowired
    private AsyncService asyncService;

    @Autowired
    private DeployerServiceEspApiHelper espApiHelper;

    @Value("${envMode}")
    private String envMode;

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * 编译后发布
     */
    @Override
    public void publishWithCompile(CustomPublishParam customPublishParam ) {
        List<PublishEntity> publishEntityList = customPublishParam.getPublishEntityList();
        File compileDataDirector = customPublishParam.getCompileDataDirector();
        String compileVersion = customPublishParam.getCompileVersion();
        AthenaUser currentUser = customPublishParam.getCurrentUser();
        // Only "modelDriven" entries are kept; their keys are compared against each model's "code"
        // as strings.
        List<Object> pkValueList = publishEntityList.stream()
                .filter(publishEntity -> "modelDriven".equals(publishEntity.getType()))
                .map(publishEntity -> publishEntity.getPkValue())
                .collect(Collectors.toList());

        String path = compileDataDirector.getPath();

        String appToken = customPublishParam.getAppToken();
        // 读取编译产物中的模型数据，发布到目标租户
        File modelFile = SafeFileUtils.createFile(path + File.separator + "designer" + File.separator
                + "modelDriven" + File.separator + compileVersion + ".json");
        // No compiled model file means nothing to publish.
        if (! modelFile.exists()) {   //不存在则不发布
        } else {
            List<String> data = FileUtil.readLines(modelFile, Charset.forName("utf-8"));
            //filter by publishEntityList
            data = data.stream().map(s -> s.replaceAll("\\{athena_version}", "1.0")).collect(Collectors.toList());
            List<JSONObject> modelData = data.stream()
                    .map(item -> JSON.parseObject(item, JSONObject.class))
                    .filter(item -> pkValueList.contains(item.getString("code")))
                    .collect(Collectors.toList());
            // Returning here also skips every tenant, since no selected model exists in the file.
            if(CollectionUtils.isEmpty(modelData)) {
                log.info("no models to be published");
                return;
            }
            JSONObject extProperties = customPublishParam.getExtProperties();
            // Without extension properties the apimgmt URL and token stay empty strings and are
            // passed on as such.
            String apimgmtUrl = "";
            String apimgmtIntegrationToken = "";
            if(ObjectUtils.isNotEmpty(extProperties)) {
                apimgmtUrl = extProperties.getString("apimgmtUrl");
                apimgmtIntegrationToken = extProperties.getString("apimgmtIntegrationToken");
            }
            List<TenantUser> tenantUsers = customPublishParam.getTenantUsers();
            // Every model is published once per target tenant; the caller's own tenant id is used
            // for ESP calls.
            for (TenantUser tenantUser : tenantUsers) {
                String targetTenantId = tenantUser.getTenantId();
                for (JSONObject jsonObject : modelData) {
                    justModelPublish(targetTenantId, envMode,jsonObject, apimgmtIntegrationToken, appToken, currentUser.getTenantId(), customPublishParam.getApplication(), false, apimgmtUrl);
                }
            }
        }
    }


    /**
     * Publishes one model group to one tenant; isAssign controls whether a DATA_ENTRY record is
     * written even when there is nothing further to publish.
     */
    public void justModelPublish(String targetTenantId, String designerDomain, JSONObject data, String token, String appToken, String tenantId, String application, boolean isAssign, String apimgmtUrl) {
        String code = data.getString("code");
        JSONObject publishModelDrivenInfo = data.getJSONObject("publishModelDrivenInfo");
        // A model without publish info is only recorded (when assigning) and publishes nothing
        // else.
        if(Objects.isNull(publishModelDrivenInfo)) {
            if(isAssign) {
                asyncService.moduleAssignPublishRecord(targetTenantId, designerDomain, application, code, "DATA_ENTRY", "", null);
            }
            return;
        }
        String serviceCode = publishModelDrivenInfo.getString("serviceCode");
        // 如果还没有发布的model为空
        JSONArray publishModels = publishModelDrivenInfo.getJSONArray("publishModels");
        if(Objects.isNull(publishModels)) {
            if(isAssign) {
                asyncService.moduleAssignPublishRecord(targetTenantId, designerDomain, application, code, "DATA_ENTRY", serviceCode, null);
            }
            return;
        }
        if(isAssign) {
            asyncService.moduleAssignPublishRecord(targetTenantId, designerDomain, application, code, "DATA_ENTRY", serviceCode, null);
        }
        Map<String, String> modelComeFromMap = new HashMap<>();
        // 校验是否需要发布，并生成不需要发布的api
        //用于控制api是否发布到apimgmt
        List<String> noPublishApis = new ArrayList<>();
        //用于控制model是否注册到esp
        List<String> noPublishModelCodes = new ArrayList<>();
        // First pass: decide per model whether it changed, collecting both model codes and bound
        // API names to skip.
        for (int i = 0; i < publishModels.size(); i++) {
            Boolean extendModel = publishModels.getJSONObject(i).getBoolean("extendModel");
            JSONObject schemaExtends = publishModels.getJSONObject(i).getJSONObject("schemaExtends");
            String modelCode = publishModels.getJSONObject(i).getString("code");
            String modelComeFrom = publishModels.getJSONObject(i).getString("modelComeFrom");
            modelComeFromMap.put(modelCode, modelComeFrom);
            Date editDate = publishModels.getJSONObject(i).getJSONObject("schema").getDate("editDate");
            JSONObject modelSchema = publishModels.getJSONObject(i).getJSONObject("schema");
            // Extended models are compared by their schemaExtends, others by schema; the same
            // choice is stored in the record at the end so later comparisons match.
            if (!checkIsNeedPublish(targetTenantId, designerDomain, application, modelCode, editDate, serviceCode, (Boolean.TRUE.equals(extendModel) ? schemaExtends : modelSchema))) {
                log.info(modelCode + "" + " does not need to be published");
                noPublishModelCodes.add(modelCode);
                // Every API bound anywhere in an unchanged model's tree is kept out of apimgmt.
                getNoPublishApis(noPublishApis, modelSchema);
                log.info(noPublishApis + " does not need to be published");
            }
        }
        JSONArray publishActionMetaDataInfo = data.getJSONArray("publishActionMetaDataInfo");
        log.info("noPublishApis:{},isAssign:{}",noPublishApis, isAssign);
        // APIs go to apimgmt before ESP registration, because the returned API info is passed to
        // the BM registration below.
        List<ApiMgmtBaseInfo> apiMgmtBaseInfos = apimgmtService.publishActionMeataDataToApimgmt(publishActionMetaDataInfo, token, noPublishApis, apimgmtUrl);
        // 删除无用的数据
        if(ObjectUtil.isNotEmpty(data.get("deleteApiMetaDataInfos")) && data.getJSONArray("deleteApiMetaDataInfos").size() > 0) {
            apimgmtService.deleteApiMetaData(data.getJSONArray("deleteApiMetaDataInfos"), token, apimgmtUrl);
        }
        // Second pass: only models judged changed are registered to ESP and get a new MODEL_DRIVEN
        // record.
        for (int i = 0; i < publishModels.size(); i++) {
            //如果 noPublishModelCodes 当前model在没有发布到 apimgmt 中 就是不用注册到 esp
            String modelCode = publishModels.getJSONObject(i).getString("code");
            if (noPublishModelCodes.contains(modelCode)) {
                log.info(modelCode + "" + " does not need to publish to esp");
            } else{
                espApiHelper.serviceRegisterToEsp(publishModels.getJSONObject(i), publishModelDrivenInfo.getString("serviceCode"), token, appToken, tenantId);
                JSONObject appInfo = publishModels.getJSONObject(i).getJSONObject("appInfo");
                if(appInfo!=null){
                    String targetProd = appInfo.getString("targetProd");
                    // BM registration to ESP happens only when the app info names a non-blank
                    // target product.
                    if(StringUtils.isNotBlank(targetProd)){
                        //BM模型自动注册到esp应用
                        espApiHelper.callBMEspService(modelCode,appToken, tenantId,serviceCode,targetProd,apiMgmtBaseInfos,modelComeFromMap,publishModels.getJSONObject(i));
                    }
                }
                JSONObject modelSchema = publishModels.getJSONObject(i).getJSONObject("schema");
                Boolean extendModel = publishModels.getJSONObject(i).getBoolean("extendModel");
                JSONObject schemaExtends = publishModels.getJSONObject(i).getJSONObject("schemaExtends");
                asyncService.moduleAssignPublishRecord(targetTenantId, designerDomain, application, modelCode, "MODEL_DRIVEN", serviceCode, (Boolean.TRUE.equals(extendModel) ? schemaExtends : modelSchema));
            }
        }
    }


    // 递归获取不用发布的api
    private void getNoPublishApis(List<String> noPublishModels, JSONObject modelSchema) {
        JSONArray bindApiListConfig = modelSchema.getJSONArray("bindApiListConfig");
        if(null != bindApiListConfig && bindApiListConfig.size() > 0) {
            for (Object apiConfig : bindApiListConfig) {
                noPublishModels.add(((JSONObject)apiConfig).getString("apiName"));
            }
        }
        JSONArray childrenList = modelSchema.getJSONArray("children");
        if(null != childrenList && childrenList.size() > 0) {
            for (Object children : childrenList) {
                getNoPublishApis(noPublishModels, (JSONObject) children);
            }
        }
    }

    /**
     * Returns true when there is no matching record, when the stored md5 differs, or when the edit
     * time is at or after the publish time.
     */
    public boolean checkIsNeedPublish(String targetTenantId, String env, String application, String code, Date editDate, String serviceCode, JSONObject modelSchema){
        log.info("models begin to filter by publish record");
        //model 首选判断是否有对应的publishModule
        Bson filters = Filters.and(
                Filters.eq("application", application),
                Filters.eq("code", code),
                Filters.eq("sourceType", "MODEL_DRIVEN"),
                Filters.eq("publishEnv",envMode)
        );
        // Service code narrows the lookup only when non-empty.
        if(!StringUtils.isEmpty(serviceCode)) {
            filters = Filters.and(filters, Filters.eq("serviceCode", serviceCode));
        }
        FindIterable<Document> documents = mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("deployer")
                .getCollection("modulePublishRecord").find(filters);
        // Only the first matching record is checked; with several records their order decides the
        // outcome.
        Document first = documents.first();
        if(Objects.isNull(first)) {
            return true;
        }
        try {
            String publishTime = first.getString("publishTime");
            String md5Record = first.getString("md5Record");
            // 有md5记录时按schema的md5判断是否有变化
            if (StringUtils.isNotBlank(md5Record) && modelSchema != null) {
                String md5RecordCome = DigestUtils.md5Hex(JSON.toJSONString(modelSchema));
                if(md5Record.equals(md5RecordCome)) {
                    return false;
                }else {
                    return true;
                }
            }
            //如果model有修改，需要发布
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date publishTimeDate = sdf.parse(publishTime);
            // Compared at second precision, so an edit in the same second as the publish still
            // counts as changed.
            int compare = DateUtil.compare(editDate,publishTimeDate,"yyyy-MM-dd HH:mm:ss");
            if(compare >= 0) {
                return true;
            }
            log.info("{} is no need to publish again",code);
            return false;
        } catch (ParseException e) {
            return true;
        }
    }

}
