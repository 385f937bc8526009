/*
 * Receives page-design publish and delete requests under /pageDesign and hands each one to a
 * single method on an injected service: PageDesignService, ActivityService, ApimgmtService or
 * IamService. Every handler unpacks either a typed parameter object or a raw fastjson body, makes
 * that one call and wraps the outcome in a ResultBean. On failure the exception is logged and
 * returned as code -1 with its message. Handlers differ in where the service token comes from.
 * iamPublish, deleteModel and deleteAppModel fetch an integration token from IamService for the
 * tenant, while the other handlers that pass a token take it from the request.
 */
package com.drarenor.athena.athena_deployer_service.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.apimgmt.ApiMgmtBaseInfo;
import com.drarenor.athena.athena_deployer_service.domain.param.DeleteFormSchemaParam;
import com.drarenor.athena.athena_deployer_service.domain.param.IamPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.param.KmPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.param.SchemaPublishParam;
import com.drarenor.athena.athena_deployer_service.domain.param.TbbPublishParam;
import com.drarenor.athena.base.ResultBean;
import com.drarenor.athena.athena_deployer_service.service.apimgmt.ApimgmtService;
import com.drarenor.athena.athena_deployer_service.service.deploy.ActivityService;
import com.drarenor.athena.athena_deployer_service.service.deploy.PageDesignService;
import com.drarenor.athena.athena_deployer_service.service.deploy.TenantService;
import com.drarenor.athena.athena_deployer_service.service.iam.IamService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pageDesign")
@Slf4j
public class PageDesignController {

	/**
	 * Spring sets these fields by field injection after construction, so the controller only works
	 * as a container-managed bean.
	 */
	@Autowired
	private PageDesignService pageDesignService;
	@Autowired
	private ActivityService activityService;
	@Autowired
	private ApimgmtService apimgmtService;
	@Autowired
	private TenantService tenantService;
	@Autowired
	private IamService iamService;


	@PostMapping("/schemaPublish")
	public ResultBean<?> schemaPublish(@RequestBody SchemaPublishParam schemaPublishParam) {
		try {
			// Both the user token and the app token come from the caller, and tenant targeting is
			// a list of ids. Nothing is returned on success, so callers only learn pass or fail.
			pageDesignService.schemaPublish(schemaPublishParam.getToken(),schemaPublishParam.getAppToken(),schemaPublishParam.getTargetTenantIds(),schemaPublishParam.getForm(),schemaPublishParam.getParams());
		} catch (Exception e) {
			log.error("schema publish error:", e);
			return ResultBean.fail(-1, e.getMessage());
		}
		return ResultBean.success();
	}

	@PostMapping("/iamPublish")
	public ResultBean<?> iamPublish(@RequestBody IamPublishParam iamPublishParam) {
		try {
			// The token is looked up per tenant rather than taken from the body. If that lookup
			// throws, the publish call is never made and the error reaches the caller as -1.
			String token = iamService.getIntegrationToken(iamPublishParam.getTenantId());
			pageDesignService.iamPublish(token,iamPublishParam.getApplication(),iamPublishParam.getTenantSids(),iamPublishParam.getActivityList(),iamPublishParam.getModuleId());
		} catch (Exception e) {
			log.error("iam publish error:", e);
			return ResultBean.fail(-1, e.getMessage());
		}
		return ResultBean.success();
	}

	@PostMapping("/kmPublish")
	public ResultBean<?> kmPublish(@RequestBody KmPublishParam kmPublishParam) {
		try {
			// The returned activity list becomes the success payload. The return sits inside the
			// try, so a failure anywhere yields fail instead of partial data.
			List<JSONObject> activityList = pageDesignService.kmPublish(kmPublishParam.getApplication(),kmPublishParam.getPageDesignDataList(),kmPublishParam.getTenantIds());
			return ResultBean.success(activityList);
		} catch (Exception e) {
			log.error("km publish error:", e);
			return ResultBean.fail(-1, e.getMessage());
		}
	}

	@PostMapping("/tbbPublish")
	public ResultBean<?> tbbPublish(@RequestBody TbbPublishParam tbbPublishParam) {
		try {
			// A literal null is passed as the second argument. The JSON object the service returns
			// is sent back unchanged as the response data.
			JSONObject jsonObject =  pageDesignService.tbbPublish(tbbPublishParam.getToken(),null,tbbPublishParam.getLevel()
					,tbbPublishParam.getApplication(),tbbPublishParam.getTableinfo());
			return ResultBean.success(jsonObject);
		} catch (Exception e) {
			log.error("km publish error:", e);
			return ResultBean.fail(-1, e.getMessage());
		}
	}

	@PostMapping("/deleteFormSchema")
	public ResultBean<?> deleteFormSchema(@RequestBody DeleteFormSchemaParam deleteFormSchemaParam) {
		try {
			// Deletion is keyed by formId and uses the caller's own token and app token.
			pageDesignService.deleteSchema(deleteFormSchemaParam.getToken(), deleteFormSchemaParam.getAppToken(), deleteFormSchemaParam.getFormId());
		} catch (Exception e) {
			log.error("iam publish error:", e);
			return ResultBean.fail(-1, e.getMessage());
		}
		return ResultBean.success();
	}


	@GetMapping("/queryActivity")
	public ResultBean<?> queryActivity(@RequestParam("code") String code) {
		// There is no try/catch here. An exception from queryByCode is not turned into
		// ResultBean.fail and leaves the controller for Spring's own error handling.
		JSONObject jsonObject = activityService.queryByCode(code);
		return ResultBean.success(jsonObject);
	}

	@PostMapping("/publishModel")
	public ResultBean<?> publishModel(@RequestBody JSONObject data) {
		try {
			// fastjson's getString and getJSONObject return null for absent keys. A missing field
			// therefore reaches the service as null instead of failing here. Note that modelCode
			// is read from the key "code".
			String token = data.getString("token");
			String appToken = data.getString("appToken");
			JSONObject publishModel = data.getJSONObject("publishModel");
			String tenantId = data.getString("tenantId");
			String serviceCode = data.getString("serviceCode");
			String modelCode = data.getString("code");
			JSONArray apiBaseInfos = data.getJSONArray("apiBaseInfos");
			pageDesignService.publishModel(token, appToken, publishModel, tenantId, serviceCode, modelCode, apiBaseInfos);
		} catch (Exception e) {
			log.error("Failed to publish modelDriven:", e);
			return ResultBean.fail(-1, e.getMessage());
		}
		return ResultBean.success();
	}
	@PostMapping("/deleteModel")
	public ResultBean<?> deleteModel(@RequestBody JSONObject data) {
		try {
			// tenantId has to be read before the token lookup on the next line, because that
			// lookup is keyed by it.
			String tenantId = data.getString("tenantId");
			String token = iamService.getIntegrationToken(tenantId);
			String appToken = data.getString("appToken");
			JSONObject deleteModelDrivenInfo = data.getJSONObject("deleteModelDrivenInfo");
			pageDesignService.deleteModel(token, appToken, deleteModelDrivenInfo, tenantId);
		} catch (Exception e) {
			log.error("Failed to delete modelDriven:", e);
			return ResultBean.fail(-1, e.getMessage());
		}
		return ResultBean.success();
	}

	@PostMapping("/publishActionMetaData")
	public ResultBean<List<ApiMgmtBaseInfo>> publishActionMetaData(@RequestBody JSONObject data){
		List<ApiMgmtBaseInfo> apiMgmtBaseInfos;
		try {
			String apimgmtUrl = data.getString("apimgmtUrl");
			String apimgmtIntegrationToken = data.getString("apimgmtIntegrationToken");
			JSONArray publishActionMetaDataInfo = data.getJSONArray("publishActionMetaDataInfo");
			// The cast is unchecked, and an absent key yields null. The log on the next line then
			// prints "null" and the service receives null.
			List<String> noPublishApis = (List<String>) data.get("noPublishApis");
			log.info("noPublishApis:{}",JSONObject.toJSONString(noPublishApis));
			// The URL and integration token for the API management call come from the request
			// itself rather than from configuration. The service's list of ApiMgmtBaseInfo is
			// returned as the typed payload.
			apiMgmtBaseInfos = apimgmtService.publishActionMeataDataToApimgmt(publishActionMetaDataInfo, apimgmtIntegrationToken, noPublishApis, apimgmtUrl);
		} catch (Exception e) {
			log.error("The application failed to publish metadata to the API management platform:", e);
			return ResultBean.fail(-1, e.getMessage());
		}
		return ResultBean.success(apiMgmtBaseInfos);
	}

	@PostMapping("/deleteActionMetaData")
	public ResultBean<?> overallPublishModel(@RequestBody JSONObject data){
		try {
			String apimgmtIntegrationToken = data.getString("apimgmtIntegrationToken");
			String apimgmtUrl = data.getString("apimgmtUrl");
			JSONObject deleteActionMetaDataInfo = data.getJSONObject("deleteActionMetaDataInfo");
			apimgmtService.deleteActionMeataDataInApimgmt(deleteActionMetaDataInfo, apimgmtIntegrationToken, apimgmtUrl);
		} catch (Exception e) {
			log.error("Application failed to delete actionMetaData in API management platform:", e);
			return ResultBean.fail(-1, e.getMessage());
		}
		return ResultBean.success();
	}

	@PostMapping("/deleteApiMetaData")
	public ResultBean<?> deleteApiMetaData(@RequestBody JSONObject data){
		try {
			String apimgmtIntegrationToken = data.getString("apimgmtIntegrationToken");
			String apimgmtUrl = data.getString("apimgmtUrl");
			// Unlike the single object taken by the previous handler, this one reads a JSON array
			// from the plural key "deleteApiMetaDataInfos".
			JSONArray deleteApiMetaDataInfo = data.getJSONArray("deleteApiMetaDataInfos");
			apimgmtService.deleteApiMetaData(deleteApiMetaDataInfo, apimgmtIntegrationToken, apimgmtUrl);
		} catch (Exception e) {
			log.error("Application failed to delete actionMetaData in API management platform:", e);
			return ResultBean.fail(-1, e.getMessage());
		}
		return ResultBean.success();
	}

	@PostMapping("/deleteAppModel")
	public ResultBean<?> deleteAppModel(@RequestBody JSONObject data) {
		try {
			String tenantId = data.getString("tenantId");
			String token = iamService.getIntegrationToken(tenantId);
			String appToken = data.getString("appToken");
			// The entire request body is passed on as the data argument. The service therefore
			// also sees tenantId and appToken inside it, next to whatever model fields the caller
			// sent.
			pageDesignService.deleteAppModel(token, appToken, data, tenantId);
		} catch (Exception e) {
			log.error("Failed to delete modelDriven:", e);
			return ResultBean.fail(-1, e.getMessage());
		}
		return ResultBean.success();
	}
}
