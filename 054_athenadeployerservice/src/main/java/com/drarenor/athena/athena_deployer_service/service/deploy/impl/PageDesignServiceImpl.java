/*
 * Publishes deployment data to remote services and to local stores: form schemas to lcdp, activity
 * modules and action grants to IAM, table info to tbb, and models to ESP, while KM data goes into
 * MongoDB and Neo4j. Most methods read a service domain from ModuleConfig, build a fastjson body,
 * send it with hutool HTTP and parse the reply; several throw BusinessException on a failed reply,
 * while tbbPublish and IAM module creation only log. Every IAM grant goes through
 * callIamSingleGrantAuthorization, which lets errorCode 21035 pass. kmPublish writes Mongo
 * documents, then tenant defaults, then Cypher on both Neo4j drivers, then app entities, in that
 * order.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.apimgmt.ApiMgmtBaseInfo;
import com.drarenor.athena.athena_deployer_service.domain.application.Application;
import com.drarenor.athena.athena_deployer_service.domain.form.Form;
import com.drarenor.athena.athena_deployer_service.domain.param.PageDesignData;
import com.drarenor.athena.athena_deployer_service.http.esp.DeployerServiceEspApiHelper;
import com.drarenor.athena.athena_deployer_service.neo4jbasepkg.master.repository.MasterActivityRepository;
import com.drarenor.athena.athena_deployer_service.service.deploy.ActivityService;
import com.drarenor.athena.athena_deployer_service.service.deploy.AppEntityService;
import com.drarenor.athena.athena_deployer_service.service.deploy.PageDesignService;
import com.drarenor.athena.athena_deployer_service.service.deploy.TenantService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;
import com.drarenor.athena.athena_deployer_service.util.Neo4jMultipleUtil;
import com.drarenor.athena.base.BusinessException;
import com.drarenor.athena.config.ModuleConfig;
import com.drarenor.athena.dto.action.MultiLanguageDTO;
import com.mongodb.client.model.Filters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.bson.Document;
import org.bson.conversions.Bson;
import org.neo4j.driver.Driver;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Slf4j
@Service
public class PageDesignServiceImpl implements PageDesignService {

    @Autowired
    private ModuleConfig moduleConfig;

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private ActivityService activityService;
    @Autowired
    private AppEntityService appEntityService;
    @Autowired
    private TenantService tenantService;

    @Autowired
    private MasterActivityRepository masterActivityRepository;

    @Autowired
    private DeployerServiceEspApiHelper espApiHelper;

    @Autowired
    private IamService iamService;

    /**
     * Sent as the digi-middleware-auth-app header by commonIamPublish and getAppSid; schemaPublish
     * and deleteSchema take a parameter of the same name that shadows this field.
     */
    @Value("${rest-url.appToken}")
    private String appToken;

    /**
     * Primary Neo4j driver; kmPublish passes it together with driver2 so that each Cypher script
     * runs against both.
     */
    @Autowired
    private Driver driver1;

    /**
     * Fallback mode for tbbPublish when the caller passes an empty mode.
     */
    @Value("${envMode}")
    private String envMode;


    /**
     * Optional second Neo4j driver; it stays null when no bean named domain2Driver exists, and it
     * is still passed as the second array element to Neo4jMultipleUtil.
     */
    @Autowired(required = false)
    @Qualifier("domain2Driver")
    private org.neo4j.driver.Driver driver2;


    /**
     * 发布表单schema到lcdp
     */
    @Override
    public void schemaPublish(String token, String appToken, List<String> targetTenantIds, Form form, JSONObject paramJson) {
        // The form is round-tripped through JSON so the multi-language formName object can be
        // replaced by its zh_CN string alone; when formName is null the serialized value is left
        // as it is.
        JSONObject formJSON = JSON.parseObject(JSON.toJSONString(form));
        JSONObject param = new JSONObject();
        MultiLanguageDTO<String> formName = form.getFormName();
        if (formName != null) {
            String formNameZhCn = formName.getZh_CN();
            formJSON.put("formName", formNameZhCn);
        }
        param.put("form", formJSON);
        param.put("targetTenantIds", targetTenantIds);
        param.put("params", paramJson);
        ModuleConfig.Module lcdp = moduleConfig.getLcdp();
        String lcdpDomain = lcdp.getDomain();
        // Sent as a PUT with a 30-second timeout; the body holds the form, the target tenant ids
        // and the caller's extra params.
        String url = lcdpDomain + "/restful/service/lcdp/FormDesign/PublishSchema";
        Map<String, String> headers = new HashMap<>();
        headers.put("token", token);
        headers.put("digi-middleware-auth-app", appToken);
        String response = HttpRequest.put(url)
                .addHeaders(headers)
                .body(JSON.toJSONString(param))
                .timeout(30000)
                .execute()
                .body();
        JSONObject jsonObject = JSON.parseObject(response);
        Integer status = jsonObject.getInteger("status");
        // A non-200 status fails with the service's errorMessage, before the nested response
        // object is read.
        if (status != 200) {
            log.info("表单发布失败:{}", response);
            throw new BusinessException(jsonObject.getString("errorMessage"));
        }
        JSONObject responseObj = jsonObject.getJSONObject("response");
        Boolean success = responseObj.getBoolean("success");
        // When response.success is false, the message of each data.failureList entry is joined
        // with commas, so failures "a" and "b" become the exception text "a,b".
        if (!success) {
            log.info("表单发布失败:{}", response);
            JSONArray failureList = responseObj.getJSONObject("data").getJSONArray("failureList");
            List<String> messageList = failureList.stream().map(failure -> JSON.parseObject(JSON.toJSONString(failure)).getString("message")).collect(Collectors.toList());

            throw new BusinessException(String.join(",", messageList));
        } else {
            log.info("schema发布成功！");
        }
    }

    /**
     * 活动授权到iam
     */
    @Override
    public void iamPublish(String token, Application application, List<Long> tenantSids, List<JSONObject> activityList, String moduleId) {
        ModuleConfig.Module iam = moduleConfig.getIam();
        String iamDomain = iam.getDomain();
        String singlePublish = "/api/iam/v2/app/action/update";
        for (Long tenantSid : tenantSids) {
            // One param object is reused for all activities of this tenant; parentId is cleared
            // for activities that have none.
            JSONObject param = new JSONObject();
            param.put("tenantSid", tenantSid);
            param.put("appId", application.getCode());
            param.put("moduleId", moduleId);
            for (JSONObject activity : activityList) {
                String code = activity.getString("code");
                String name = activity.getString("name");
                String parentId =  activity.getString("parentId");
                // A parentId that is null or only whitespace counts as absent and is removed from
                // the reused param.
                if(parentId != null && !parentId.trim().isEmpty()) {
                    param.put("parentId", parentId);
                } else {
                    param.remove("parentId");
                }
                param.put("id", code);
                param.put("name", name);
                // One POST per tenant and activity, so 2 tenants and 3 activities give 6 grant
                // calls; the same mutated param object is sent each time.
                this.callIamSingleGrantAuthorization(token, iamDomain + singlePublish, param);
            }
        }
        log.info("iam发布成功！");
    }

    /**
     * Same grant loop as iamPublish, but it sends one request per activity and the body carries no
     * tenantSid field.
     */
    @Override
    public void iamPublishWithoutTenantSid(String token, Application application, List<Long> tenantSids, List<JSONObject> activityList, String moduleId) {
        ModuleConfig.Module iam = moduleConfig.getIam();
        String iamDomain = iam.getDomain();
        String singlePublish = "/api/iam/v2/app/action/update";
        // This param is shared across every activity and sent without tenantSid; as in iamPublish,
        // parentId is cleared for activities that have none.
        JSONObject param = new JSONObject();
        param.put("appId", application.getCode());
        param.put("moduleId", moduleId);
        for (JSONObject activity : activityList) {
            String code = activity.getString("code");
            String name = activity.getString("name");
            String parentId =  activity.getString("parentId");
            if(parentId != null && !parentId.trim().isEmpty()) {
                param.put("parentId", parentId);
            } else {
                param.remove("parentId");
            }
            param.put("id", code);
            param.put("name", name);
            this.callIamSingleGrantAuthorization(token, iamDomain + singlePublish, param);
        }
        log.info("iam发布成功！WithoutTenantSid!");
    }

    /**
     * 创建应用模组并授权到iam
     */
    @Override
    public void commonIamPublish(String token, Application application, List<Long> tenantSids, List<JSONObject> activityList) {
        // The app sid is fetched first; if IAM cannot return it, getAppSid throws and no module or
        // grant is created.
        Long appSid = getAppSid(application.getCode(), token);
        ModuleConfig.Module iam = moduleConfig.getIam();
        String iamDomain = iam.getDomain();
        String iamUrl = moduleConfig.getIam().getDomain() + "/api/iam/v2/dev/app/module";
        JSONObject param = new JSONObject();
        // First pass creates one IAM module per activity, using the activity code as the module
        // id; a failed creation is only logged, so the grant pass below still runs.
        for (JSONObject activity : activityList) {
            String code = activity.getString("code");
            JSONObject lang = activity.getJSONObject("lang");
            String nameCN, nameTW, nameUS;
            // Without a lang object, the plain name fills all three locale names; otherwise the
            // names come from lang.name.zh_CN, zh_TW and en_US.
            if (lang == null) {
                nameCN = activity.getString("name");
                nameTW = nameCN;
                nameUS = nameCN;
            } else {
                nameCN = lang.getJSONObject("name").getString("zh_CN");
                nameTW = lang.getJSONObject("name").getString("zh_TW");
                nameUS = lang.getJSONObject("name").getString("en_US");
            }
            param.put("remarks", "");
            param.put("id", code);
            param.put("nameCN", nameCN);
            param.put("nameTW", nameTW);
            param.put("nameUS", nameUS);
            param.put("appSid", appSid);
            String response = HttpUtil.createPost(iamUrl)
                    .body(JSON.toJSONString(param))
                    .header("digi-middleware-auth-user", token)
                    .header("digi-middleware-auth-app", appToken)
                    .execute().body();
            JSONObject responseObj = JSON.parseObject(response);
            Boolean success = responseObj.getBoolean("success");
            if (!success) {
                log.error("创建模组失败，参数:{}，返回:{}", JSON.toJSONString(param), response);
            }
        }
        String singlePublish = "/api/iam/v2/app/action/update";
        // Second pass grants each activity to each tenant with moduleId set to the activity code,
        // which ties every action to the module created above; no parentId is sent here.
        for (Long tenantSid : tenantSids) {
            JSONObject paramAuth = new JSONObject();
            paramAuth.put("tenantSid", tenantSid);
            paramAuth.put("appId", application.getCode());
            for (JSONObject activity : activityList) {
                String code = activity.getString("code");
                String name = activity.getString("name");
                paramAuth.put("id", code);
                paramAuth.put("name", name);
                paramAuth.put("moduleId", code);
                this.callIamSingleGrantAuthorization(token, iamDomain + singlePublish, paramAuth);
            }
        }
        log.info("iam发布成功！");
    }

    /**
     * Looks up the IAM sid of an application, e.g. appCode "A1" is requested at
     * /api/iam/v2/dev/app/id/A1, and data.sid is parsed as a long; a sid that is not numeric
     * throws NumberFormatException.
     */
    private Long getAppSid(String appCode, String token) {
        String iamUrl = moduleConfig.getIam().getDomain() + StrUtil.format("/api/iam/v2/dev/app/id/{}", appCode);
        String response = HttpUtil.createGet(iamUrl)
                .header("digi-middleware-auth-user", token)
                .header("digi-middleware-auth-app", appToken)
                .execute().body();
        JSONObject responseObj = JSON.parseObject(response);
        Boolean success = responseObj.getBoolean("success");
        if (!success) {
            log.error("获取应用sid失败，返回:{}", response);
            throw new BusinessException("获取应用sid失败，创建应用模组失败!");
        }
        String appSid = responseObj.getJSONObject("data").getString("sid");
        return Long.parseLong(appSid);
    }

    /**
     * 发布到tbb
     */
    @Override
    public JSONObject tbbPublish(String token, String mode, String level, String application, List<JSONObject> tableinfo) {
        JSONObject param = new JSONObject();
        // An empty mode falls back to envMode, and one test mode value is then rewritten to
        // another before it is sent.
        if (StringUtils.isEmpty(mode)){
            mode=envMode;
        }
        if("AliTest-TEST".equals(mode)){
            mode="HuaweiTest-TEST";
        }
        ModuleConfig.Module tbb = moduleConfig.getTbb();
        // The tbb domain is checked before any request is built, so a missing config fails fast
        // with a BusinessException.
        if (null ==tbb || StringUtils.isEmpty(tbb.getDomain())) {
            throw new BusinessException("环境变量为空，请确认tbb服务配置是否正常！");
        }
        param.put("mode", mode);
        param.put("level", level);
        param.put("appCode", application);
        param.put("tableInfo", tableinfo);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("token", token);
        String tbbDomain = tbb.getDomain();
        String iamPublishApiUrl = tbbDomain + "/tbb-system/platform_integration/data_entry";
        log.info("tbbPublish url is -->{}", iamPublishApiUrl);
        // Only the header names are logged, so the token value does not reach the log.
        log.info("tbbPublish headers is -->{}", headers.keySet());
        log.info("tbbPublish request is -->{}", param);
        String response = HttpUtil.createPost(iamPublishApiUrl)
                .body(JSON.toJSONString(param))
                .addHeaders(headers)
                .timeout(30000).execute().body();
        log.info("tbbPublish response is -->{}", response);
        JSONObject responseObj = JSON.parseObject(response);
        Integer code = responseObj.getInteger("status");
        // A failure is only logged and the parsed reply is returned either way, so callers must
        // check status and response.success themselves; a null or non-200 code short-circuits
        // before response is read.
        if (code == null || code != 200 || !responseObj.getJSONObject("response").getBoolean("success")) {
            log.error("发布到tbb失败---" + response);
        }
        return responseObj;
    }

    /**
     * Km 发布
     * 包含：实体、活动、流程的逻辑
     */
    @Override
    public List<JSONObject> kmPublish(Application application, List<PageDesignData> pageDesignDataList, List<String> tenantIds) {
        // 找到mongodb
        List<PageDesignData> mongoDataList = pageDesignDataList.stream().filter(pageDesignData1 -> "mongo".equals(pageDesignData1.getDataType())).collect(Collectors.toList());
        // 找到neo4j
        List<PageDesignData> neo4jDataList = pageDesignDataList.stream().filter(pageDesignData1 -> "neo4j".equals(pageDesignData1.getDataType())).collect(Collectors.toList());
        log.info("mongoDataList:{}", mongoDataList);
        log.info("neo4jDataList:{}", neo4jDataList);
        // 导入mongo
        for (PageDesignData pageDesignData : mongoDataList) {
            // Each Mongo record is stored in the collection and database it names, and its dataStr
            // is parsed as a BSON document.
            String collectionName = pageDesignData.getCollectionName();
            String dbName = pageDesignData.getDbName();
            String dataStr = pageDesignData.getDataStr();
            Document document = Document.parse(dataStr);
            String version = pageDesignData.getVersion();
            // version and athena_namespace are stamped onto the document only when a version is
            // given.
            if(StrUtil.isNotBlank(version)) {
                document.put("version",version);
                document.put("athena_namespace",application.getCode());
            }
            // 删除已有数据
            String[] pks = pageDesignData.getPk().split(",");
            List<Bson> deleteFilters = new ArrayList<>();
            for (String pk : pks) {

                if ("_id".equals(pk)) {
                    pk = "objectId";
                }
                Bson deleteFilterElement = Filters.eq(pk, document.get(pk));
                deleteFilters.add(deleteFilterElement);
            }
            Bson deleteFilter = Filters.and(deleteFilters);
            // taggingData不能做删除动作
            if (!"taggingData".equals(collectionName)) {
                // deleteOne followed by insertOne acts as a replace of at most one matching
                // document; for taggingData nothing is deleted, so each publish adds another
                // document.
                mongoTemplate.getMongoDatabaseFactory()
                        .getMongoDatabase(dbName)
                        .getCollection(collectionName)
                        .deleteOne(deleteFilter);
            }
            // 插入数据
            mongoTemplate.getMongoDatabaseFactory()
                    .getMongoDatabase(dbName)
                    .getCollection(collectionName)
                    .insertOne(document);
        }

        // 批量创建租户默认信息
        tenantService.createTenants(tenantIds,"1.0");


        List<JSONObject> activityList = new ArrayList<>();
        // 导入neo4j
        for (PageDesignData pageDesignData : neo4jDataList) {
            String dataStr = pageDesignData.getDataStr();
            // The literal placeholder {athena_version} in the Cypher text is replaced by this
            // record's version; the opening brace is escaped because replaceAll takes a regex.
            dataStr = dataStr.replaceAll("\\{athena_version}",pageDesignData.getVersion());
            // The same Cypher runs on both drivers, keeping the two Neo4j stores in step.
            Neo4jMultipleUtil.executeCql(dataStr,  new org.neo4j.driver.Driver[]{this.driver1, this.driver2});
            String collection = pageDesignData.getCollectionName();
            if ("Activity".equals(collection)) {
                // For Activity records, the activity with this pk value and version is related to
                // every given tenant, stamped with the current time as a yyyy-MM-dd HH:mm:ss
                // string.
                masterActivityRepository.mergeRelation(tenantIds,Convert.toStr(pageDesignData.getPkValue()),pageDesignData.getVersion(),DateUtil.now());
            }
        }
        // Neo4j 发布成功, 保存应用的实体信息
        appEntityService.save(application, tenantIds);
        log.info("km发布成功！");
        return activityList;
    }

    @Override
    public void deleteSchema(String token, String appToken, String formId) {
        ModuleConfig.Module lcdp = moduleConfig.getLcdp();
        String lcdpDomain = lcdp.getDomain();
        // The form id is sent as a JSON body on a DELETE request; no timeout is set, so the hutool
        // default applies.
        String url = lcdpDomain + "/restful/service/lcdp/FormDesign";
        Map<String, String> headers = new HashMap<>();
        headers.put("token", token);
        headers.put("digi-middleware-auth-app", appToken);
        Map<String, Object> param = new HashMap<>();
        param.put("formId", formId);
        log.info("deleteSchema url is -->{}", url);
        log.info("deleteSchema headers is -->{}", headers.keySet());
        log.info("deleteSchema request is -->{}", param);
        String response = HttpRequest.delete(url)
                .addHeaders(headers)
                .body(JSON.toJSONString(param))
                .execute()
                .body();
        log.info("deleteSchema response is -->{}", response);
        JSONObject jsonObject = JSON.parseObject(response);
        Integer status = jsonObject.getInteger("status");
        // Only the top-level status is checked; a non-200 status throws with the service's
        // errorMessage.
        if (status != 200) {
            throw new BusinessException(jsonObject.getString("errorMessage"));
        }
        log.info("delete form schema success");
    }


    /**
     * 发布模型
     */
    @Override
    public void publishModel(String token, String appToken,JSONObject publishModel, String tenantId,String serviceCode,String modelCode,JSONArray apiBaseInfos) {

        // The service is registered with ESP first; the BM call below runs only afterwards and
        // only when a target product is set.
        espApiHelper.serviceRegisterToEsp(publishModel,serviceCode,token,appToken,tenantId);
        Map<String, String> modelComeFromMap = new HashMap<>();
        List<ApiMgmtBaseInfo> apiMgmtBaseInfos = new ArrayList<>();
        if (CollUtil.isNotEmpty(apiBaseInfos)){
            // Each API entry becomes an ApiMgmtBaseInfo, but modelComeFromMap is keyed by
            // modelCode alone, so each pass overwrites it: entries with sources "x" then "y" leave
            // {modelCode: "y"}.
            for (int i = 0; i < apiBaseInfos.size(); i++) {
                //一个版本的API对应一个来源，使用map存储
                JSONObject apiBaseInfo = apiBaseInfos.getJSONObject(i);
                ApiMgmtBaseInfo apiMgmtBaseInfo = new ApiMgmtBaseInfo();
                apiMgmtBaseInfo.setApiName(apiBaseInfo.getString("apiName"));
                apiMgmtBaseInfo.setVersion(apiBaseInfo.getString("version"));
                apiMgmtBaseInfo.setModelComeFrom(apiBaseInfo.getString("modelComeFrom"));
                modelComeFromMap.put(modelCode,apiBaseInfo.getString("modelComeFrom"));
                apiMgmtBaseInfos.add(apiMgmtBaseInfo);
            }
        }
        // callBMEspService runs only when appInfo exists and has a non-empty targetProd.
        if (publishModel.get("appInfo") != null) {
            JSONObject appInfo = publishModel.getJSONObject("appInfo");
            if (appInfo != null) {
                String targetProd = appInfo.getString("targetProd");
                if (!StringUtils.isEmpty(targetProd)) {
                    espApiHelper.callBMEspService(modelCode, appToken, tenantId, serviceCode, targetProd,
                            apiMgmtBaseInfos,modelComeFromMap,publishModel);
                }
            }
        }

    }

    @Override
    public void deleteModel(String token, String appToken,JSONObject publishModelDrivenInfo, String tenantId) {
        // Any exception from ESP deletion is swallowed and logged at info without its details, so
        // callers continue as if the deletion succeeded.
        try {
            espApiHelper.serviceDelToEsp(publishModelDrivenInfo, token, appToken, tenantId);
        }catch (Exception e){
            log.info("serviceDelToEsp have exception");
        }

    }


    /**
     * Sends one IAM action grant as a POST with the user token header only and a 30-second
     * timeout.
     */
    private void callIamSingleGrantAuthorization(String token, String url, JSONObject param) {
        String response = null;
        try {
            response = HttpUtil.createPost(url)
                    .header("digi-middleware-auth-user", token)
                    .body(JSON.toJSONString(param)).timeout(30000).execute().body();
        }catch (Exception e){
            String message = e.getMessage();
            // A transport exception whose message carries errorCode "21035" ends the call quietly;
            // any other exception is rethrown wrapped in a RuntimeException.
            if(message.contains("\"errorCode\":\"21035\"")) {
                return;
            }else {
                throw new RuntimeException(e);
            }
        }
        // A purely numeric body is taken as success without being parsed as JSON.
        if (NumberUtil.isNumber(response)) {
            return;
        }
        JSONObject jsonObject = JSON.parseObject(response);
        // A reply counts as failed when success is false or code is 500; errorCode "21035" is then
        // only warned, and any other failure throws BusinessException with code -1 and the raw
        // body.
        if (!jsonObject.getBoolean("success") || jsonObject.getInteger("code") == 500) {
            if(jsonObject.containsKey("errorCode") && "21035".equals(jsonObject.get("errorCode"))) {
                log.warn("callIamSingleGrantAuthorization 执行失败："+response);
            } else {
                throw new BusinessException(-1, response);
            }
        }
    }

    @Override
    public void deleteAppModel(String token, String appToken,JSONObject publishModelDrivenInfo, String tenantId) {
        log.info("deleteAppModel method start,param is:{}",JSON.toJSONString(publishModelDrivenInfo));
        try {
            // As in deleteModel, an ESP failure is swallowed, here logged at error level without
            // the exception itself.
            espApiHelper.serviceDelModelToEsp(publishModelDrivenInfo, token, appToken, tenantId);
        }catch (Exception e){
            log.error("deleteAppModel have exception");
        }
    }
}
