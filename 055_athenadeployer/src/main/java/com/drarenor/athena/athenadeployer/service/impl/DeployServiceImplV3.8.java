package com.drarenor.athena.athenadeployer.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.config.ModuleConfig;
import com.drarenor.athena.athenadeployer.constant.DeployStepEnum;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.TenantUser;
import com.drarenor.athena.athenadeployer.domain.action.MultiLanguageDTO;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.deploy.AdTemplatePublishParam;
import com.drarenor.athena.athenadeployer.domain.deploy.DeployDetailV2;
import com.drarenor.athena.athenadeployer.domain.model.ApiMgmtBaseInfo;
import com.drarenor.athena.athenadeployer.http.BackendApiHelper;
import com.drarenor.athena.athenadeployer.http.DesignerApiHelper;
import com.drarenor.athena.athenadeployer.http.IamApiHelper;
import com.drarenor.athena.athenadeployer.service.DeployServiceV3;
import com.drarenor.athena.athenadeployer.utils.RedisCache;
import com.mongodb.client.model.Filters;

import jakarta.annotation.Resource;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.bson.conversions.Bson;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Slf4j
@Service
public class DeployServiceImplV3 implements DeployServiceV3 {

	@Autowired
	@Resource(name = "deployerMongoTemplate")
	private MongoTemplate mongoTemplate;
	
	@Autowired
    private BackendApiHelper backendApiHelper;
	
	@Autowired
	private DesignerApiHelper designerApiHelper;

    @Autowired
    private RedisCache redisCache;

	@Autowired
	private IamApiHelper iamApiHelper;

	@Autowired
	private ModuleConfig moduleConfig;

	public static int API_STATUS_CONFIRMED = 4;

	public static String DEPLOY_PROCESS_KEY = "ATHENA_DEPLOYER_DEPLOY_PROCESS_V2__";


    /**
     * Sends the model's action metadata to the backend for publishing, excluding the api names in
     * noPublishApis. With no metadata, nothing is sent and the result stays null while the detail
     * result stays "start".
     */
    private JSONArray publishpublishActionMetaData(List<String> noPublishApis, JSONObject modelDriven, DeployDetailV2 deployDetailV2, String application, String env, JSONObject executeContent, String id) {
    	 JSONArray publishActionMetaDataInfo = modelDriven.getJSONArray("publishActionMetaDataInfo");
         JSONArray apiBaseInfos = null;
        	try {
                if (CollUtil.isNotEmpty(publishActionMetaDataInfo)) {
                    modelDriven.put("application", application);
                    modelDriven.put("noPublishApis", noPublishApis);
                    modelDriven.put("apimgmtUrl", moduleConfig.getApimgmt().getDomain());
                    modelDriven.put("apimgmtIntegrationToken", iamApiHelper.getIamIntegrationToken(AthenaUserLocal.getUser().getTenantId()));
                    apiBaseInfos = backendApiHelper.publishActionMetaData(env, modelDriven);
                    deployDetailV2.setResult("success");
                } else {
                    log.info(application + "应用下没有需要发布到api管理平台的元数据");
                }
        	} catch (Exception e) {
                String content = deployDetailV2.getContent();
                deployDetailV2.setContent(content + "(code:" + modelDriven.getString("code") + ")");
                deployDetailV2.setResult("fail")
                        .setExecuteContent(executeContent)
                        .setApiParam(JSON.toJSONString(modelDriven))
                        .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                        .setCause(e.toString())
                        .setErrorMessage(e.getMessage());

                // A value of -1 under the application-plus-id key marks the whole deploy as failed
                // for one hour (3600 seconds), so a progress reader sees the failure before the
                // exception propagates.
                redisCache.set(DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
                throw new BusinessException(e);
        	} finally {
                // Runs on success and failure alike, so every step writes a second detail record
                // with its end time and elapsed milliseconds measured from the start time set when
                // the record was created.
                long mills = calculateExecuteMills(deployDetailV2.getTime());

                deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
                insertDeployDetail(deployDetailV2);
            }
        
		return apiBaseInfos;
	}
	
	/**
	 * Walks the schema tree depth first, appending the apiName of every bound api config at each
	 * level to noPublishModels; duplicates are kept.
	 */
	private void getNoPublishApis(List<String> noPublishModels, JSONObject modelSchema) {
		JSONArray bindApiListConfig = modelSchema.getJSONArray("bindApiListConfig");
		if (null != bindApiListConfig && bindApiListConfig.size() > 0) {
			for (Object apiConfig : bindApiListConfig) {
				noPublishModels.add(((JSONObject)apiConfig).getString("apiName"));
			}
		}
		
		JSONArray childrenList = modelSchema.getJSONArray("children");
		if (null != childrenList && childrenList.size() > 0) {
			for (Object children : childrenList) {
				getNoPublishApis(noPublishModels, (JSONObject)children);
			}
		}
	}


	/**
	 * Deletes the model-driven tables for each model, then asks the designer to drop the published
	 * model codes listed under deleteModelDrivenInfo. Any exception stops the loop and fails the
	 * whole step.
	 */
	@Override
    public void deleteModelDriven(String application, String env, String id, List<JSONObject> modelDrivenList) {
		String contentLang = String.format("{\"content\":{\"en_US\":\"%s :/restful/service/lcdp/modelDesign\",\"zh_CN\":\"%s :/restful/service/lcdp/modelDesign\",\"zh_TW\":\"%s :/restful/service/lcdp/modelDesign\"}}",
				"Deleting obsolete model-driven tables",
				"删除废弃模型驱动表",
				"刪除廢棄模型驅動表");
		Map<String, MultiLanguageDTO> lang = JSONObject.parseObject(contentLang, new TypeReference<Map<String, MultiLanguageDTO>>() {});

		DeployDetailV2 deployDetailV2 = new DeployDetailV2()
				.setDeployNo(id)
				.setTime(new Date())
				.setContent(DeployStepEnum.DELETE_MODEL_DRIVEN_TABLE.getStepName() + ":/restful/service/lcdp/modelDesign")
				.setResult("start")
				.setLang(lang)
                .setApplication(application);

		// A "start" record is written first so the step appears in the deploy history even if the
		// loop fails.
		insertDeployDetail(deployDetailV2);

		JSONObject executeContent = null;
		String code = "";
		try {
		    for (JSONObject modelDriven : modelDrivenList) {
		        // Each model object is changed in place with the current user's tenant id before
		        // being sent to the backend.
		        modelDriven.put("tenantId", AthenaUserLocal.getUser().getTenantId());

		        JSONObject deleteModelDrivenInfo = modelDriven.getJSONObject("deleteModelDrivenInfo");
                if (ObjectUtils.isEmpty(deleteModelDrivenInfo)) {
                    log.info(application + "应用下没有需要删除的模型表");
                    continue;
                }
		        code = modelDriven.getString("code");
		        // Codes that are empty or start with "DataEntry_" are skipped, so only named
		        // non-DataEntry models have their tables deleted.
		        if (StringUtils.isEmpty(code) || code.startsWith("DataEntry_")) {
		            continue;
                }
		        // The model table is deleted before the publishModels check, so a model with no
		        // published models is still removed from the backend.
		        backendApiHelper.deleteModel(env, modelDriven);

		        String serviceCode = deleteModelDrivenInfo.getString("serviceCode");

		        JSONArray publishModels = deleteModelDrivenInfo.getJSONArray("publishModels");
		        if (CollectionUtils.isEmpty(publishModels)) {
		            continue;
                }
		        List<String> modelCodes = new ArrayList<>();

		        for (int i = 0; i < publishModels.size(); i++) {
		            String modelCode = publishModels.getJSONObject(i).getString("code");
		            modelCodes.add(modelCode);
                }
                designerApiHelper.deleteAbandonModel(modelCodes, serviceCode, AthenaUserLocal.getUser().getToken());
                log.info("model deleted success:{}", modelCodes);
            }
            deployDetailV2.setResult("success");
		} catch (Exception e) {
            String content = deployDetailV2.getContent();
            // On failure, the code of the model being processed is appended to the step content;
            // it is empty if the failure came before any code was read.
            deployDetailV2.setContent(content + "(code:" + code + ")");
            deployDetailV2.setResult("fail")
                    .setExecuteContent(executeContent)
                    .setApiParam("")
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString())
                    .setErrorMessage(e.getMessage());

            redisCache.set(DeployServiceImplV3.DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
        } finally {
            long mills = calculateExecuteMills(deployDetailV2.getTime());

            deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
            insertDeployDetail(deployDetailV2);
        }

    }


	@Override
	public void deleteActionMetaData(String application, String env, String id, List<JSONObject> modelDrivenList) {
		String contentLang = String.format("{\"content\":{\"en_US\":\"%s :/restful/service/lcdp/modelDesign\",\"zh_CN\":\"%s :/restful/service/lcdp/modelDesign\",\"zh_TW\":\"%s :/restful/service/lcdp/modelDesign\"}}",
				"Delete the deprecated API management platform metadata",
				"删除已废弃的Api管理平台元数据",
				"刪除已廢棄的Api管理平台元數據");
		Map<String, MultiLanguageDTO> lang = JSONObject.parseObject(contentLang, new TypeReference<Map<String, MultiLanguageDTO>>() {});

		DeployDetailV2 deployDetailV2 = new DeployDetailV2()
				.setDeployNo(id)
				.setTime(new Date())
				.setContent(DeployStepEnum.DELETE_ACTIONMETADATA.getStepName() + ":/restful/standard/apimgmt/ApiDelete/Delete")
				.setResult("start")
				.setLang(lang)
				.setApplication(application);
		insertDeployDetail(deployDetailV2);

		JSONObject executeContent = null;
		String code = "";
		try {
			for (JSONObject modelDriven : modelDrivenList) {
				modelDriven.put("tenantId", AthenaUserLocal.getUser().getTenantId());
				modelDriven.put("token", AthenaUserLocal.getUser().getToken());
				code = modelDriven.getString("code");
				if (StringUtils.isEmpty(code) || code.startsWith("DataEntry_")) {
					continue;
				}

				JSONObject deleteActionMetaDataInfo = modelDriven.getJSONObject("deleteActionMetaDataInfo");
				// A missing info object or an empty apiList means nothing to delete on the api
				// management platform for this model.
				if (deleteActionMetaDataInfo == null || ObjectUtils.isEmpty(deleteActionMetaDataInfo.get("apiList"))) {
					log.info(application + "应用下没有需要从api管理平台删除的元数据");
					continue;
				}

				modelDriven.put("application", application);
				modelDriven.put("apimgmtUrl", moduleConfig.getApimgmt().getDomain());
				modelDriven.put("apimgmtIntegrationToken", iamApiHelper.getIamIntegrationToken(AthenaUserLocal.getUser().getTenantId()));
				// The backend delete runs before the per-api status queries, so the remote
				// metadata is gone even for apis later kept out of the delete-flag list.
				backendApiHelper.deleteActionMetaData(env, modelDriven);

				JSONArray apiList = (JSONArray)deleteActionMetaDataInfo.get("apiList");
				List<String> serviceNames = new ArrayList<>();
				List<ApiMgmtBaseInfo> list = new ArrayList<>();

				for (int i = 0; i < apiList.size(); i++) {
                    String apiName = apiList.getJSONObject(i).getString("apiName");
                    serviceNames.add(apiName);

                    JSONObject queryApiObject = new JSONObject();
                    queryApiObject.put("apiName", apiName);
                    queryApiObject.put("tenantId", AthenaUserLocal.getUser().getTenantId());
                    queryApiObject.put("token",AthenaUserLocal.getUser().getToken());
                    queryApiObject.put("apimgmtUrl", moduleConfig.getApimgmt().getDomain());
                    queryApiObject.put("apimgmtIntegrationToken", iamApiHelper.getIamIntegrationToken(AthenaUserLocal.getUser().getTenantId()));

                    JSONObject jsonObject = backendApiHelper.queryApiVersionAndStatus(env, queryApiObject);
                    if (jsonObject == null) {
						log.info("can not get api info, apiName is = {}",apiName);
						continue;
					}

					ApiMgmtBaseInfo apiMgmtBaseInfo = new ApiMgmtBaseInfo();

                    // Entries in the approved state (code 4) are left out of the delete-flag list;
                    // a null approvedStatusCode would throw when unboxed in this comparison and
                    // fail the whole step.
                    if (API_STATUS_CONFIRMED == jsonObject.getInteger("approvedStatusCode")) {
                        log.info("do not delete confirmed api , apiName is = {}",apiName);
                        continue;
                    }
					apiMgmtBaseInfo.setApiName(apiName);
					apiMgmtBaseInfo.setVersion(jsonObject.getString("version"));
                    list.add(apiMgmtBaseInfo);
				}
				// Every listed api name is removed from the actionMetadata collection, including
				// confirmed ones and ones whose status query returned null, because serviceNames
				// is filled before those checks.
				Bson bson = Filters.and(Filters.in("serviceName",serviceNames));
				mongoTemplate.getMongoDatabaseFactory().getMongoDatabase("athenadesginer").getCollection("actionMetadata").deleteMany(bson);

				if (CollUtil.isNotEmpty(list)) {
                    log.info("service deleteApiMetaData success");
                    designerApiHelper.upsertDeleteApiFlag(list.stream().map(ApiMgmtBaseInfo::getApiName).collect(Collectors.toList()), AthenaUserLocal.getUser().getToken());
				}
			}
			deployDetailV2.setResult("success");
		} catch (Exception e) {
			String content = deployDetailV2.getContent();
			deployDetailV2.setContent(content + "(code:" + code + ")");
			deployDetailV2.setResult("fail")
					.setExecuteContent(executeContent)
					.setApiParam("")
					.setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
					.setCause(e.toString())
					.setErrorMessage(e.getMessage());
            redisCache.set(DeployServiceImplV3.DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
		} finally {
			long mills = calculateExecuteMills(deployDetailV2.getTime());

			deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
			insertDeployDetail(deployDetailV2);
		}
	}

	@Override
	public void deleteApiMetaData(String application, String env, String id, List<JSONObject> modelDrivenList) {
		DeployDetailV2 deployDetailV2 = new DeployDetailV2()
				.setDeployNo(id)
				.setTime(new Date())
				.setContent(DeployStepEnum.DELETE_ACTIONMETADATA.getStepName() + ":调用/restful/standard/apimgmt/ApiDelete/Delete删除著模型除外的数据")
				.setResult("start")
				.setApplication(application);
		insertDeployDetail(deployDetailV2);

		JSONObject executeContent = null;
		String code = "";
		try {
            String tenantId = AthenaUserLocal.getUser().getTenantId();
            for (JSONObject modelDriven : modelDrivenList) {
                code = modelDriven.getString("code");
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("tenantId", tenantId);
                jsonObject.put("apimgmtIntegrationToken", iamApiHelper.getIamIntegrationToken(tenantId));
				jsonObject.put("apimgmtUrl", moduleConfig.getApimgmt().getDomain());
                // The null-or-empty check runs first so the later getJSONArray call and size test
                // are only reached when the field holds a non-empty array; a missing or empty list
                // skips the remote call for that model.
                if (ObjectUtil.isNotEmpty(modelDriven.get("deleteApiMetaDataInfos")) && modelDriven.getJSONArray("deleteApiMetaDataInfos").size() > 0) {
                    jsonObject.put("deleteApiMetaDataInfos", modelDriven.getJSONArray("deleteApiMetaDataInfos"));
					backendApiHelper.deleteApiMetaData(env, jsonObject);
                }
            }
			deployDetailV2.setResult("success");
		} catch (Exception e) {
			String content = deployDetailV2.getContent();
			deployDetailV2.setContent(content + "(code:" + code + ")");
			deployDetailV2.setResult("fail")
					.setExecuteContent(executeContent)
					.setApiParam("")
					.setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
					.setCause(e.toString())
					.setErrorMessage(e.getMessage());
            // Unlike the other steps, failure here is recorded as a field of a per-application
            // hash keyed by the deploy id, with no expiry set, rather than as a plain key with a
            // one-hour lifetime.
            redisCache.putHash(DEPLOY_PROCESS_KEY + application, id, new BigDecimal(-1));
            throw new BusinessException(e);
		} finally {
			long mills = calculateExecuteMills(deployDetailV2.getTime());

			deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
			insertDeployDetail(deployDetailV2);
		}
	}
	
	private void adTemplatePublish(String application, List<TenantUser> tenantUsers, String env, String id, List<JSONObject> adTemplateList) {
		DeployDetailV2 deployDetailV2 = new DeployDetailV2()
				.setDeployNo(id)
				.setTime(new Date())
				.setContent(DeployStepEnum.DEPLOY_AD_TEMPLATE.getStepName() + ":调用/restful/standard/scdispatcher/template/publish")
				.setResult("start")
                .setApplication(application);
		insertDeployDetail(deployDetailV2);

        JSONObject executeContent = null;
        AdTemplatePublishParam adTemplatePublishParam = new AdTemplatePublishParam();
		try {
			for (JSONObject adTemplate : adTemplateList) {
				// Keeps the template being processed so the failure record shows which one was in
				// progress when the exception was thrown.
				executeContent = adTemplate;
				adTemplatePublishParam.setAdTemplate(adTemplate)
                    .setEnv(env)
                    .setCurrentUser(AthenaUserLocal.getUser())
                    .setTenantUsers(tenantUsers);

                String tenantId = adTemplate.getString("tenantId");
                // A non-null tenantId other than "SYSTEM" replaces the tenant users passed in with
                // one entry per semicolon-separated id, e.g. "t1;t2" gives two TenantUser objects.
                // The same param object is reused across templates, so a replaced list carries
                // over to later templates that do not set their own.
                if(tenantId != null && !tenantId.equals("SYSTEM")){
                    String[] ucTenantIdList = tenantId.split(";");
                    List<TenantUser> ucTenantUsers = new ArrayList<>();
                    for (String ti : ucTenantIdList) {
                        ucTenantUsers.add(new TenantUser().setTenantId(ti));
                    }
                    adTemplatePublishParam.setTenantUsers(ucTenantUsers);
                }
				backendApiHelper.adTemplatePublish(adTemplatePublishParam);
			}
			deployDetailV2.setResult("success");
		} catch (Exception e) {
			deployDetailV2.setResult("fail")
                    .setExecuteContent(executeContent)
                    .setApiParam(adTemplatePublishParam)
                    .setErrorStack(JSON.parseArray(JSON.toJSONString(e.getStackTrace())))
                    .setCause(e.toString())
                    .setErrorMessage(e.getMessage());

            redisCache.set(DeployServiceImplV3.DEPLOY_PROCESS_KEY + application + id, new BigDecimal(-1), 3600L);
            throw new BusinessException(e);
		} finally {
			long mills = calculateExecuteMills(deployDetailV2.getTime());

			deployDetailV2.setTime(new Date()).setExecuteTimeMills(mills);
			insertDeployDetail(deployDetailV2);
		}
	}
	
    private List<TenantUser> getTenantUsersByTenantId(String application, String tenantId, String token, String env) {
        String[] ucTenantIdList = tenantId.split(";");
        List<TenantUser> ucTenantUsers = new ArrayList<>();
        for (String ti : ucTenantIdList) {
        	JSONObject jsonObject = backendApiHelper.allTenant(token, ti, env);
        	// Responses without code 200 are skipped silently, so the result can have fewer
        	// entries than the semicolon-separated input, or none.
        	if (null != jsonObject.getInteger("code") && 200 == jsonObject.getInteger("code")) {
				List<JSONObject> data = jsonObject.getJSONArray("data").toJavaList(JSONObject.class);
				// Takes the sid of the first returned record whose id matches the tenant; with no
				// match an empty object yields a null sid, so that tenant is logged and left out.
				Long sid = data.stream().filter(da -> ti.equals(da.getString("id"))).findFirst().orElse(new JSONObject()).getLong("sid");
				if (null == sid) {
					log.warn(application + "应用发布个案数据时租户：" + ti + "在当前发布环境未找到对应sid！");
				} else {
					ucTenantUsers.add(new TenantUser().setTenantId(ti).setOption(1).setTenantSid(sid));
				}
			}
        }
        
        return ucTenantUsers;
    }
}
