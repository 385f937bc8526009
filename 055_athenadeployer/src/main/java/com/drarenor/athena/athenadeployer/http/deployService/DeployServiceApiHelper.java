/*
 * Client for one remote deploy service, reached per environment: every method except parseResponse
 * looks up the service base URL in preLoadData's env map under env followed by -deploy_service,
 * appends a fixed endpoint path and sends a GET or POST. The reply is expected to be a JSON
 * envelope whose code field is 0 on success; the method then returns its data or nothing, and
 * otherwise throws BusinessException or RuntimeException. Most calls go through the injected
 * restTemplate, while gmcModuleSupplement, syncTenantAthenaDesigner and deployCleanTenantApp use
 * hutool's HttpUtil and share parseResponse for the code check. The class keeps no mutable state
 * between calls.
 */
package com.drarenor.athena.athenadeployer.http.deployService;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.drarenor.athena.athenadeployer.constant.PreLoadData;
import com.drarenor.athena.athenadeployer.domain.AthenaUserLocal;
import com.drarenor.athena.athenadeployer.domain.base.BusinessException;
import com.drarenor.athena.athenadeployer.domain.base.ResultBean;
import com.drarenor.athena.athenadeployer.domain.deploy.CommonParadigmDeployParam;
import com.drarenor.athena.athenadeployer.domain.deploy.GmcUpdateParam;
import com.drarenor.athena.athenadeployer.dto.deployer.ChangeDataPublishStatusReqDto;
import com.drarenor.athena.athenadeployer.http.deployService.dto.DataPublishStatusReqDto;
import com.drarenor.athena.athenadeployer.http.deployService.dto.DeletePermissionReqDto;
import com.drarenor.athena.athenadeployer.http.deployService.dto.DeployAppReqDto;
import com.drarenor.athena.athenadeployer.http.deployService.dto.DeployAppResDto;
import com.drarenor.athena.athenadeployer.http.deployService.dto.EspActionIdSwitchResDto;
import com.drarenor.athena.athenadeployer.http.deployService.dto.SwitchAppReqDto;
import com.drarenor.athena.athenadeployer.http.deployService.dto.TenantVersionUpdateReqDto;
import com.drarenor.athena.athenadeployer.service.deployTask.SyncMobileDesignCodeTask;

import jakarta.annotation.Resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Registered as a Spring bean only when the privateEnv property is false or not set, so with
 * privateEnv=true no instance of this class exists in the context.
 */
@Slf4j
@Component
@ConditionalOnProperty(name = "privateEnv", havingValue = "false", matchIfMissing = true)
public class DeployServiceApiHelper {

	/**
	 * Selected by the bean name httpRestTemplate, so the RestTemplate-based methods use that
	 * bean's converters and error handling; the HttpUtil-based methods do not go through it.
	 */
	@Resource(name = "httpRestTemplate")
	private RestTemplate restTemplate;

	/**
	 * Source of the environment-to-base-URL map read at the start of each remote call.
	 */
	@Autowired
	private PreLoadData preLoadData;

	/**
	 * 指定环境获取集成middlewareToken
	 */
	public String getIntegrationToken(String env, String tenantId) {
		// The lookup key is the env argument plus -deploy_service, e.g. env test reads the entry
		// test-deploy_service; tenantId is appended to the query string as given.
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/tenant/getIntegrationToken?tenantId=" + tenantId;
		log.info("getIntegrationTokenBySpecifyEnv url:" + url);

		HttpHeaders httpHeaders = new HttpHeaders();
		// Authenticates with the token of the user returned by AthenaUserLocal.getUser(), so a
		// user must be available there when this runs.
		httpHeaders.add("digi-middleware-auth-user", AthenaUserLocal.getUser().getToken());
		ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.GET, new HttpEntity<>(httpHeaders), String.class);
		// Any status other than 200 that reaches this check, including other 2xx codes, is logged
		// and rejected.
		if (!HttpStatus.OK.equals(response.getStatusCode())) {
			log.error("Http请求异常:" + response.getStatusCodeValue() + " responseEntity:" + response);
			throw new BusinessException("Http请求异常:" + response.getStatusCodeValue());
		}

		// The body is a ResultBean envelope; code 0 means success and data carries the token
		// string.
		ResultBean<String> res = JSONObject.parseObject(response.getBody(),
				new TypeReference<ResultBean<String>>() {
				});
		// On a nonzero code the service's msg is not included; only the tenant id is reported.
		if (!res.getCode().equals(0)) {
			throw new BusinessException(
					String.format("TenantId: %s 获取集成token失败", tenantId));
		}
		return res.getData();
	}


	/**
	 * Sends a GET with id and actionIds in the query and returns the list in the envelope's data
	 * field. The two values are placed into the URL with String.format, e.g. id 7 and actionIds
	 * a,b give ?id=7&actionIds=a,b.
	 */
	public List<EspActionIdSwitchResDto> assignSwitchEspAction(String env, String id, String actionIds) {
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/action/assignSwitchEspAction?id=%s&actionIds=%s";
		// The catch also wraps the BusinessExceptions thrown inside the try, so a bad status
		// surfaces as a message like assignSwitchEspAction http 请求异常:http statue:500, with the
		// original exception kept as cause.
		try {
			ResponseEntity<String> response = restTemplate.getForEntity(String.format(url, id, actionIds), String.class);
			if (HttpStatus.OK != response.getStatusCode()) {
				throw new BusinessException("http statue:" + response.getStatusCode().value());
			}
			String body = response.getBody();
			ResultBean<List<EspActionIdSwitchResDto>> resultBean = JSONObject.parseObject(body,
					new TypeReference<ResultBean<List<EspActionIdSwitchResDto>>>() {
					});
			if (!resultBean.getCode().equals(0)) {
				throw new BusinessException(String.format("assignSwitchEspAction ResultBean statue:%s msg:%s", resultBean.getCode(), resultBean.getMsg()));
			}
			return resultBean.getData();
		} catch (Exception e) {
			throw new BusinessException("assignSwitchEspAction http 请求异常:" + e.getMessage(), e);
		}
	}

	/**
	 * Posts the DTO as the request body, letting the RestTemplate's message converters serialize
	 * it, and returns the DeployAppResDto from the envelope's data; a non-200 status, a nonzero
	 * code and transport errors all end as one BusinessException prefixed with the endpoint path.
	 */
	public DeployAppResDto deployApp(String env, DeployAppReqDto deployAppReqDto) {
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/deploy/deployApp";
		HttpHeaders httpHeaders = new HttpHeaders();
		HttpEntity<DeployAppReqDto> httpEntity = new HttpEntity<>(deployAppReqDto, httpHeaders);
		try {
			ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
			if (HttpStatus.OK != response.getStatusCode()) {
				throw new BusinessException("/athena-deployer-service/deploy/deployApp 请求异常:" + response.getStatusCode().value());
			}
			ResultBean<DeployAppResDto> resultBean = JSONObject.parseObject(response.getBody(),
					new TypeReference<ResultBean<DeployAppResDto>>() {
					});
			if (!resultBean.getCode().equals(0)) {
				throw new BusinessException(String.format("deployApp ResultBean statue:%s msg:%s", resultBean.getCode(), resultBean.getMsg()));
			}
			return resultBean.getData();
		} catch (Exception e) {
			throw new BusinessException("/athena-deployer-service/deploy/deployApp http 请求异常:" + e.getMessage(), e);
		}
	}

	/**
	 * Same request and response handling as deployApp, but posts a SwitchAppReqDto to switchApp;
	 * the reply is still read as a DeployAppResDto.
	 */
	public DeployAppResDto switchApp(String env, SwitchAppReqDto switchAppReqDto) {
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/deploy/switchApp";
		HttpHeaders httpHeaders = new HttpHeaders();
		HttpEntity<SwitchAppReqDto> httpEntity = new HttpEntity<>(switchAppReqDto, httpHeaders);
		try {
			ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
			if (HttpStatus.OK != response.getStatusCode()) {
				throw new BusinessException("/athena-deployer-service/deploy/switchApp 请求异常:" + response.getStatusCode().value());
			}
			ResultBean<DeployAppResDto> resultBean = JSONObject.parseObject(response.getBody(),
					new TypeReference<ResultBean<DeployAppResDto>>() {
					});
			if (!resultBean.getCode().equals(0)) {
				throw new BusinessException(String.format("deployApp ResultBean statue:%s msg:%s", resultBean.getCode(), resultBean.getMsg()));
			}
			return resultBean.getData();
		} catch (Exception e) {
			throw new BusinessException("/athena-deployer-service/deploy/switchApp http 请求异常:" + e.getMessage(), e);
		}
	}

	/**
	 * Unlike assignSwitchEspAction, authenticates with a caller-supplied token header and
	 * concatenates id and actionIds straight into the URL, which is logged before the call.
	 */
	public List<EspActionIdSwitchResDto> kmAssignSwitchEspAction(String env, String token, String id, String actionIds) {
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/action/kmAssignSwitchEspAction?id=" + id + "&actionIds=" + actionIds;
		log.info("kmAssignSwitchEspAction url" + url);
		HttpHeaders httpHeaders = new HttpHeaders();
		httpHeaders.add("token", token);
		// The entity holds headers only; no body is sent with this GET.
		HttpEntity<Map<String, String>> httpEntity = new HttpEntity<>(httpHeaders);
		try {
			ResponseEntity<String> response = restTemplate.exchange(url, HttpMethod.GET, httpEntity, String.class);
			if (HttpStatus.OK != response.getStatusCode()) {
				throw new BusinessException("http statue:" + response.getStatusCode().value());
			}
			String body = response.getBody();
			ResultBean<List<EspActionIdSwitchResDto>> resultBean = JSONObject.parseObject(body,
					new TypeReference<ResultBean<List<EspActionIdSwitchResDto>>>() {
					});
			if (!resultBean.getCode().equals(0)) {
				throw new BusinessException(String.format("assignSwitchEspAction ResultBean statue:%s msg:%s", resultBean.getCode(), resultBean.getMsg()));
			}
			return resultBean.getData();
		} catch (Exception e) {
			throw new BusinessException("assignSwitchEspAction http 请求异常:" + e.getMessage(), e);
		}
	}

	/**
	 * Posts the version update and checks status and envelope code only; the data field, parsed as
	 * DeployAppResDto, is dropped, so success returns nothing.
	 */
	public void updateVersion(String env, TenantVersionUpdateReqDto tenantVersionUpdateReqDto) {
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		log.info("==================" + JSONObject.toJSONString(preLoadData));
		log.info("==================" + env);
		String url = backendDomain + "/athena-deployer-service/deploy/updateVersion";
		HttpHeaders httpHeaders = new HttpHeaders();
		HttpEntity<TenantVersionUpdateReqDto> httpEntity = new HttpEntity<>(tenantVersionUpdateReqDto, httpHeaders);
		try {
			ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
			if (HttpStatus.OK != response.getStatusCode()) {
				throw new BusinessException("/athena-deployer-service/deploy/updateVersion 请求异常:" + response.getStatusCode().value());
			}
			ResultBean<DeployAppResDto> resultBean = JSONObject.parseObject(response.getBody(),
					new TypeReference<ResultBean<DeployAppResDto>>() {
					});
			if (!resultBean.getCode().equals(0)) {
				throw new BusinessException(String.format("deployApp ResultBean statue:%s msg:%s", resultBean.getCode(), resultBean.getMsg()));
			}
		} catch (Exception e) {
			throw new BusinessException("/athena-deployer-service/deploy/updateVersion http 请求异常:" + e.getMessage(), e);
		}
	}


	/**
	 * Posts appId (taken from application) and tenantId as a JSON map. Only RestClientException
	 * from the transport is caught, and it is rethrown as RuntimeException without the cause;
	 * success is judged by the envelope code alone.
	 */
	public void iamCleanTenant(String env, String application, String tenantId) {
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/iam/iamCleanTenant";
		HttpHeaders httpHeaders = new HttpHeaders();
		Map<String, String> param = new HashMap<>();
		param.put("appId", application);
		param.put("tenantId", tenantId);
		HttpEntity<Map<String, String>> httpEntity = new HttpEntity<>(param, httpHeaders);
		// Declared outside the try so it can be read after it; the catch always throws, so past
		// the try it holds the response.
		ResponseEntity<String> response = null;
		try {
			response = restTemplate.postForEntity(url, httpEntity, String.class);
		} catch (RestClientException e) {
			log.error("/athena-deployer-service/iam/iamCleanTenant exception:" + e.getMessage(), e);
			throw new RuntimeException("/athena-deployer-service/iam/iamCleanTenant exception:" + e.getMessage());
		}

		// Parsed into the raw ResultBean type, since only code and msg are read.
		ResultBean resultBean = JSONObject.parseObject(response.getBody(), ResultBean.class);
		if (!resultBean.getCode().equals(0)) {
			throw new RuntimeException("/athena-deployer-service/iam/iamCleanTenant" + resultBean.getMsg());
		}
	}

	/**
	 * Same flow as iamCleanTenant; the body is a map with appCode and the module list under
	 * moduleParam.
	 */
	public void iamModuleSupplement(String env, String application, List<JSONObject> dynamicModuleInfo) {
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/iam/iamModuleSupplement";
		HttpHeaders httpHeaders = new HttpHeaders();
		Map<String, Object> param = new HashMap<>();
		param.put("appCode", application);
		param.put("moduleParam", dynamicModuleInfo);
		HttpEntity<Map<String, Object>> httpEntity = new HttpEntity<>(param, httpHeaders);
		ResponseEntity<String> response = null;
		try {
			response = restTemplate.postForEntity(url, httpEntity, String.class);
		} catch (RestClientException e) {
			log.error("/athena-deployer-service/iam/iamModuleSupplement exception:" + e.getMessage(), e);
			throw new RuntimeException("/athena-deployer-service/iam/iamModuleSupplement exception:" + e.getMessage());
		}

		ResultBean resultBean = JSONObject.parseObject(response.getBody(), ResultBean.class);

		if (!resultBean.getCode().equals(0)) {
			throw new RuntimeException("/athena-deployer-service/iam/iamModuleSupplement" + resultBean.getMsg());
		}
	}

	/**
	 * Copies code and name out of the application object into appCode and appName; an absent key
	 * puts a null value into the map.
	 */
	public void createGmcCommodity(String env, JSONObject application) {
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/gmc/createGmcCommodity";
		HttpHeaders httpHeaders = new HttpHeaders();
		Map<String, Object> param = new HashMap<>();
		param.put("appCode", application.get("code"));
		param.put("appName", application.get("name"));
		HttpEntity<Map<String, Object>> httpEntity = new HttpEntity<>(param, httpHeaders);
		ResponseEntity<String> response = null;
		try {
			response = restTemplate.postForEntity(url, httpEntity, String.class);
		} catch (RestClientException e) {
			log.error("/athena-deployer-service/gmc/createGmcCommodity exception:" + e.getMessage(), e);
			throw new RuntimeException("/athena-deployer-service/gmc/createGmcCommodity exception:" + e.getMessage());
		}

		ResultBean resultBean = JSONObject.parseObject(response.getBody(), ResultBean.class);
		if (!resultBean.getCode().equals(0)) {
			throw new RuntimeException("/athena-deployer-service/gmc/createGmcCommodity" + resultBean.getMsg());
		}
	}


	/**
	 * Uses HttpUtil instead of restTemplate: the whole gmcUpdateParam is serialized with fastjson
	 * as the body, and its token is also sent as the digi-middleware-auth-user header. Only the
	 * request itself is wrapped in try; the body is parsed whatever the HTTP status and judged by
	 * parseResponse.
	 */
	public void gmcModuleSupplement(String env, GmcUpdateParam gmcUpdateParam) {
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/tenant/gmcModuleSupplement";
		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		header.put("digi-middleware-auth-user", gmcUpdateParam.getToken());
		String response;
		try {
			response = HttpUtil.createPost(url).addHeaders(header).body(JSON.toJSONString(gmcUpdateParam)).execute().body();
		} catch (Exception e) {
			throw new BusinessException("/athena-deployer-service/tenant/gmcModuleSupplement 访问报错，报错信息："+e.getMessage(),e);
		}
		JSONObject responseObj = JSON.parseObject(response);
		parseResponse(responseObj,"/athena-deployer-service/tenant/gmcModuleSupplement");
	}

	/**
	 * Success requires a code present and equal to 0; a missing code, null or any other number
	 * counts as failure. For {"code":500,"msg":"x"} it logs the url with the JSON and throws a
	 * BusinessException whose message is that JSON text.
	 */
	public void parseResponse(JSONObject res, String url) {
		Integer code = res.getInteger("code");
		// The null check must come first, because comparing a null Integer with 0 unboxes it and
		// would throw NullPointerException.
		if (code != null && code == 0) {
			return;
		}
		log.error(url + "访问报错，返回信息:" + JSON.toJSONString(res));
		throw new BusinessException(JSON.toJSONString(res));
	}

	/**
	 * Forwards param unchanged as the JSON body with no auth header, then applies parseResponse.
	 */
	public void syncTenantAthenaDesigner(String env, JSONObject param) {
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/atdp/syncAppData";
		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		String response;
		try {
			response = HttpUtil.createPost(url).addHeaders(header).body(JSON.toJSONString(param)).execute().body();
		} catch (Exception e) {
			throw new BusinessException("/athena-deployer-service/atdp/syncAppData 访问报错，报错信息："+e.getMessage(),e);
		}
		JSONObject responseObj = JSON.parseObject(response);
		parseResponse(responseObj,"/athena-deployer-service/atdp/syncAppData");
	}

	/**
	 * 清理租户部署
	 */
	public void deployCleanTenantApp(String application, String env) {

		// The parameter order here is application then env, the reverse of the other methods; the
		// body holds only the application value, and the raw response is logged before parsing.
		String deployDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String deployApiUrl = deployDomain + "/athena-deployer-service/atdp/deployCleanTenantApp";
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("application", application);
		Map<String, String> header = new HashMap<>();
		header.put("Content-Type", "application/json");
		String response;
		try {
			response = HttpUtil.createPost(deployApiUrl).body(JSON.toJSONString(jsonObject)).addHeaders(header).execute().body();
		} catch (Exception e) {
			throw new BusinessException("/athena-deployer-service/atdp/deployCleanTenantApp 访问报错，报错信息：" + e.getMessage(), e);
		}
		log.info("/athena-deployer-service/atdp/deployCleanTenantApp response is -->{}", response);
		JSONObject responseObj = JSON.parseObject(response);
		parseResponse(responseObj, "/athena-deployer-service/atdp/deployCleanTenantApp");
	}

	/**
	 * Posts the paradigm deploy parameters and, as in updateVersion, checks only status and
	 * envelope code, discarding the parsed data.
	 */
	public void commonParadigmDeployApp(String env, CommonParadigmDeployParam deployParam) {
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/paradigm/deploy/commonParadigmDeploy";
		HttpHeaders httpHeaders = new HttpHeaders();
		HttpEntity<CommonParadigmDeployParam> httpEntity = new HttpEntity<>(deployParam, httpHeaders);
		try {
			ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
			if (HttpStatus.OK != response.getStatusCode()) {
				throw new BusinessException("/athena-deployer-service/paradigm/deploy/commonParadigmDeploy 请求异常:" + response.getStatusCode().value());
			}
			ResultBean<DeployAppResDto> resultBean = JSONObject.parseObject(response.getBody(),
					new TypeReference<ResultBean<DeployAppResDto>>() {
					});
			if (!resultBean.getCode().equals(0)) {
				throw new BusinessException(String.format("commonParadigmDeploy ResultBean statue:%s msg:%s", resultBean.getCode(), resultBean.getMsg()));
			}
		} catch (Exception e) {
			throw new BusinessException("/athena-deployer-service/paradigm/deploy/commonParadigmDeploy http 请求异常:" + e.getMessage(), e);
		}
	}

	/**
	 * appCode is appended as a path segment. The call is outside any try, so transport exceptions
	 * from restTemplate reach the caller unwrapped.
	 */
	public JSONObject getGmcGoodInfo(String env, String appCode) {
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/gmc/gmcGoodInfo/" + appCode;
		ResponseEntity<String> response = restTemplate.getForEntity(url, String.class);
		if (!HttpStatus.OK.equals(response.getStatusCode())) {
			log.error("查询gmc商品信息-aadcs请求异常:" + response.getStatusCodeValue() + " responseEntity:" + response);
			throw new BusinessException("查询gmc商品信息-aadcs请求异常:" + response.getStatusCodeValue());
		}

		ResultBean<JSONObject> res = JSONObject.parseObject(response.getBody(),
				new TypeReference<ResultBean<JSONObject>>() {
				});
		if (!res.getCode().equals(0)) {
			throw new BusinessException("getGmcGoodInfo:" + res.getMsg());
		}
		return res.getData();
	}

	/**
	 * Reads the envelope as a plain JSONObject, then re-parses its data field from string form
	 * into a list, e.g. data [{"id":"a"},{"id":"b"}] gives two JSONObjects.
	 */
	public List<JSONObject> getIamPublicActions(String env, String appCode) {
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/iam/iamPublicActions/" + appCode;
		ResponseEntity<String> response = restTemplate.getForEntity(url, String.class);
		if (!HttpStatus.OK.equals(response.getStatusCode())) {
			log.error("查询IAM公共作业-aadcs请求异常:" + response.getStatusCodeValue() + " responseEntity:" + response);
			throw new BusinessException("查询IAM公共作业-aadcs请求异常:" + response.getStatusCodeValue());
		}
		JSONObject res = JSONObject.parseObject(response.getBody());
		if (!res.getInteger("code").equals(0)) {
			throw new BusinessException("getIamPublicActions报错:" + res);
		}
		return JSON.parseArray(res.getString("data"), JSONObject.class);
	}

	/**
	 * The code is read with getString and compared with "0", so both a numeric 0 and the string
	 * "0" count as success. The RuntimeException thrown for a nonzero code is caught by the same
	 * catch, logged again and rethrown with a prefixed message and no cause.
	 */
	public void mobilePublish(String env, SyncMobileDesignCodeTask.MobileSyncInfoDto mobileSyncInfoDto) {
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/mobileDesign/publish";
		HttpHeaders httpHeaders = new HttpHeaders();
		HttpEntity<SyncMobileDesignCodeTask.MobileSyncInfoDto> httpEntity = new HttpEntity<>(mobileSyncInfoDto, httpHeaders);
		try {
			ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
			JSONObject jsonObject = JSONObject.parseObject(response.getBody());
			if (!"0".equals(jsonObject.getString("code"))) {
				log.error("/athena-deployer-service/mobile/publish,请求异常:" + jsonObject.getString("msg"));
				throw new RuntimeException(jsonObject.getString("msg"));
			}
		} catch (Exception e) {
			log.error("/athena-deployer-service/mobile/publish,请求异常：" + e.getMessage(), e);
			throw new RuntimeException("/athena-deployer-service/mobile/publish,请求异常：" + e.getMessage());
		}
	}

	/**
	 * Returns true on success; failure is signalled only by a RuntimeException carrying the
	 * envelope msg, so callers never receive false. The full body is logged on failure.
	 */
	public Boolean iamBatchDeletePermissions(String env, DeletePermissionReqDto deletePermissionReqDto) {

		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/iam/iamBatchDeletePermissions";
		HttpHeaders httpHeaders = new HttpHeaders();
		HttpEntity<DeletePermissionReqDto> httpEntity = new HttpEntity<>(deletePermissionReqDto, httpHeaders);
		ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
		ResultBean resultDto = JSONObject.parseObject(response.getBody(), ResultBean.class);
		if (!resultDto.getCode().equals(0)) {
			log.error(String.format("iamBatchDeletePermissions 失败:%s",response.getBody()));
			throw new RuntimeException("批量删除鼎捷云权限失败，" + resultDto.getMsg());
		}

		return true;
	}

	/**
	 * Posts the list of DTOs as a JSON array and returns the envelope's data list; like
	 * iamBatchDeletePermissions, it has no status check or try, so success hinges on the envelope
	 * code.
	 */
	public List<ChangeDataPublishStatusReqDto> checkKmTaskStatus(String env, List<DataPublishStatusReqDto> dataPublishStatusReqDtos) {
		String backendDomain = preLoadData.getEnvUrl().get(env + "-deploy_service");
		String url = backendDomain + "/athena-deployer-service/deploy/checkKmTaskStatus";

		HttpHeaders httpHeaders = new HttpHeaders();
		HttpEntity<List<DataPublishStatusReqDto>> httpEntity = new HttpEntity<>(dataPublishStatusReqDtos, httpHeaders);
		ResponseEntity<String> response = restTemplate.postForEntity(url, httpEntity, String.class);
		ResultBean<List<ChangeDataPublishStatusReqDto>> resultDto = JSONObject.parseObject(response.getBody(),
				new TypeReference<ResultBean<List<ChangeDataPublishStatusReqDto>>>() {
				});
		if (!resultDto.getCode().equals(0)) {
			log.error(String.format("checkKmTaskStatus 失败:%s", response.getBody()));
			throw new RuntimeException("获取km发布任务状态失败，" + resultDto.getMsg());
		}
		return resultDto.getData();
	}
}
