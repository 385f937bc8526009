/*
 * Invokes an ESP service on behalf of an execution-engine action. Fixed settings from the action
 * metadata are first copied into the caller's request map. That map is then wrapped as
 * std_data.parameter, next to a default enterprise_no, site_no and a fresh call_id.
 * getRequestModel adds the tenant, locale, headers and data keys from the ExecuteContext to this
 * body. The call is timed and traced through logTrace. The parameter part of the response is
 * returned, and its status is stored on the context; failures are logged and rethrown as
 * ResponseStatusException.
 */
package com.drarenor.athena.executionengine.component.action;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.utils.DWServiceChainUtils;
import com.drarenor.athena.esp.sdk.exception.InvocationException;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import com.drarenor.athena.executionengine.component.domain.ActionParam;
import com.drarenor.athena.executionengine.constant.ModuleProperty;
import com.drarenor.athena.executionengine.core.container.ExecuteContext;
import com.drarenor.athena.executionengine.dto.LogDataDto;
import com.drarenor.athena.executionengine.dto.LogDto;
import com.drarenor.athena.executionengine.enumtype.ErrorCodeEnum;
import com.drarenor.athena.executionengine.exception.ResponseStatusException;
import com.drarenor.athena.executionengine.util.JsonResolverUtils;
import com.drarenor.athena.executionengine.util.PlatformServiceUtils;
import com.drarenor.athena.executionengine.util.ServiceResponseUtils;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * ESP Action跳转
 */
@Service("BmdApiAction")
public class BmdApiAction extends ActionBase {

	private static final Logger LOGGER = LoggerFactory.getLogger(BmdApiAction.class);
	/**
	 * Keys of the nested request body: std_data -> parameter -> {enterprise_no, site_no, call_id,
	 * plus every merged request field}.
	 */
	private static final String STD_DATA = "std_data";
	private static final String STD_DATA_PARAMETER = "parameter";
	private static final String STD_DATA_PARAMETER_CALL_ID = "call_id";
	private static final String STD_DATA_PARAMETER_SITE_NO = "site_no";
	private static final String STD_DATA_PARAMETER_ENTERPRISE_NO = "enterprise_no";


	/**
	 * Mutates reqMap when fixSetting is present, so the caller sees the added entries after this
	 * returns.
	 */
	@Override
	public Object actionExecute(ExecuteContext context, Map<String, Object> reqMap, ActionParam actionParam) {
		//提供action挂载数据时，挂载到parameter上去
		JSONArray fixSetting = actionParam.getMetaObj().getJSONArray("fixSetting");
		// Each fixSetting entry is written into reqMap as a string, replacing a same-named request
		// field; with duplicate names the later entry wins. For example,
		// [{"name":"a","value":"1"}] ends up as parameter a = "1".
		if (CollectionUtils.isNotEmpty(fixSetting)) {
			fixSetting.forEach(item -> {
				JSONObject object = (JSONObject) item;
				reqMap.put(object.getString("name"), object.getString("value"));
			});
		}
		ResponseModel responseModel = null;
		try {
			Map<String, Object> bodyMap = new HashMap<>();
			Map<String, Object> dataMap = new HashMap<>();
			Map<String, Object> parameter = new HashMap<>();
			bodyMap.put(STD_DATA, dataMap);
			dataMap.put(STD_DATA_PARAMETER, parameter);
			// The defaults go in before putAll, so reqMap keys override them. For example, reqMap
			// {site_no:"S1"} gives enterprise_no "", site_no "S1" and a random call_id.
			parameter.put(STD_DATA_PARAMETER_ENTERPRISE_NO, "");
			parameter.put(STD_DATA_PARAMETER_SITE_NO, "");
			parameter.put(STD_DATA_PARAMETER_CALL_ID, UUID.randomUUID().toString());
			//数据合并
			parameter.putAll(reqMap);
			RequestModel requestModel = getRequestModel(context, bodyMap, actionParam);
			// Measures only the callEsp round trip in milliseconds, for the log line below.
			long startTime = System.currentTimeMillis();
			responseModel = PlatformServiceUtils.callEsp(requestModel);
			long timeTaken = System.currentTimeMillis() - startTime;
			LOGGER.info("执行引擎调用ESP reqId:{}:{}返回的结果为：{},查询耗时:{}ms", responseModel.getReqid(), parameter, responseModel.getBodyJsonString(),timeTaken);
			logTrace(responseModel, true);
			//转换响应报文
			JSONObject dataObj = ServiceResponseUtils.getEspRespData(responseModel.getBodyJsonString());
			// The status read from the response data becomes the context's execute status, while
			// only the parameter part is returned to the engine.
			boolean status = ServiceResponseUtils.getEspRespStatus(dataObj);
			context.setExecuteStatus(status);
			return ServiceResponseUtils.getEspRespParameter(dataObj);
		} catch (InvocationException e) {
			logTrace(responseModel, false);
			LOGGER.error("执行引擎调用esp执行{}异常:{}", actionParam.getActionId(), e);
			ResponseStatusException responseStatusException = new ResponseStatusException(e.getErrorCode(), e.getErrorMessage());
			responseStatusException.getInstructors().put("chainInfo", e.getChainInfo());
			throw responseStatusException;
		} catch (Exception e) {
			logTrace(responseModel, false);
			LOGGER.error("执行引擎调用esp执行{}异常:{}", actionParam.getActionId(), e);
			context.setExecuteStatus(false);
			throw new ResponseStatusException(ErrorCodeEnum.CALL_ESP_EXCEPTION.getCode(), ErrorCodeEnum.CALL_ESP_EXCEPTION.getMessage(), e);
		}
	}

	/**
	 * Takes the service name from metaObj "serviceName" and the product from actionJson
	 * "productName". The body is serialized here, so bodyMap must be fully built before this call.
	 */
	private RequestModel getRequestModel(ExecuteContext context, Map<String, Object> bodyMap, ActionParam actionParam) {
		//动作的ESP服务名称
		String serverName = actionParam.getMetaObj().getString("serviceName");
		//服务挂载的产品
		String productName = actionParam.getActionJson().getString("productName");
		RequestModel requestModel = new RequestModel();
		requestModel.setHostProd("ExecutionEngine");
		requestModel.setHostVer("1.0");
		requestModel.setHostId("ExecutionEngine");
		requestModel.setHostAcct("athena");
		requestModel.setServiceName(serverName);

		requestModel.setBodyJsonString(JsonResolverUtils.toJsonString(bodyMap));
		requestModel.setTenantId(context.getTenantId());
		requestModel.setServiceProd(productName);
		requestModel.setLanguage(context.getLocale());

		Map<String, String> header = new HashMap<>();
		// The chain utility adds its entries through header::put first, so the token, routerKey
		// and app-auth puts that follow replace any same-named key it wrote.
		DWServiceChainUtils.beforeInvokeOutterAPI(header::put);
		header.put("token", context.getToken());
		header.put("routerKey", context.getRouterKey());
		header.put("digi-middleware-auth-app", ModuleProperty.APP_TOKEN_VALUE);
		requestModel.setHeaderMap(header);

		requestModel.setEocMap(context.getEocMap());
		if (context.getLocale()!=null){
			requestModel.setLanguage(context.getLocale());
		}

		// Data keys are attached only when at least one of appCode, taskType or taskCode is
		// non-blank; otherwise the model's data key map stays unset.
		Map<String, String> datakeymap = Maps.newHashMap();
		if (StringUtils.isNotBlank(context.getApplication())) {
			datakeymap.put("appCode", context.getApplication());
		}
		if (StringUtils.isNotBlank(context.getTaskType())) {
			datakeymap.put("taskType", context.getTaskType());
		}
		if (StringUtils.isNotBlank(context.getTaskCode())) {
			datakeymap.put("taskCode", context.getTaskCode());
		}
		if (MapUtils.isNotEmpty(datakeymap)){
			requestModel.setDatakeyMap(datakeymap);
		}

		return requestModel;
	}

	/**
	 * Does nothing when responseModel is null, which is the case when callEsp itself throws before
	 * the assignment. Otherwise it logs the ESP request id, at info level on success and at error
	 * level on failure.
	 */
	private void logTrace(ResponseModel responseModel,boolean success){
		if (responseModel==null){
			return;
		}

		String message = success ? "调用esp成功" :"调用esp异常";
		LogDataDto logDataDto = new LogDataDto(responseModel.getReqid(),"esp请求id", "link", "esp");
		LogDto logDto = new LogDto(message, Arrays.asList(logDataDto));
		if (success) {
			LOGGER.info(logDto.toString());
		} else {
			LOGGER.error(logDto.toString());
		}
	}
}
