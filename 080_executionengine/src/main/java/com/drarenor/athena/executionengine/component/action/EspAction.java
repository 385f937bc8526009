/*
 * Calls an ESP service for an engine action by wrapping the request map under std_data.parameter,
 * after default enterprise_no, site_no and a fresh call_id. getRequestModel fills a RequestModel
 * with tenant, locale, headers and data keys taken from the ExecuteContext. PlatformServiceUtils
 * sends it, and the response status is written to the context. The parameter part of the response
 * is returned, while logTrace records the ESP request id, and any failure is rethrown as
 * ResponseStatusException.
 */
package com.drarenor.athena.executionengine.component.action;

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

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * ESP Action跳转
 */
@Service("EspAction")
public class EspAction extends ActionBase {

	private static final Logger LOGGER = LoggerFactory.getLogger(EspAction.class);
	/**
	 * Body layout is std_data -> parameter -> {enterprise_no, site_no, call_id, plus all request
	 * fields}.
	 */
	private static final String STD_DATA = "std_data";
	private static final String STD_DATA_PARAMETER = "parameter";
	private static final String STD_DATA_PARAMETER_CALL_ID = "call_id";
	private static final String STD_DATA_PARAMETER_SITE_NO = "site_no";
	private static final String STD_DATA_PARAMETER_ENTERPRISE_NO = "enterprise_no";


	@Override
	public Object actionExecute(ExecuteContext context, Map<String, Object> reqMap, ActionParam actionParam) {
		ResponseModel responseModel = null;
		try {
			Map<String, Object> bodyMap = new HashMap<>();
			Map<String, Object> dataMap = new HashMap<>();
			Map<String, Object> parameter = new HashMap<>();
			bodyMap.put(STD_DATA, dataMap);
			dataMap.put(STD_DATA_PARAMETER, parameter);
			// These defaults are set before the merge, so any of these keys in reqMap wins. For
			// example, reqMap {enterprise_no:"E1"} gives enterprise_no "E1", site_no "" and a
			// random call_id.
			parameter.put(STD_DATA_PARAMETER_ENTERPRISE_NO, "");
			parameter.put(STD_DATA_PARAMETER_SITE_NO, "");
			parameter.put(STD_DATA_PARAMETER_CALL_ID, UUID.randomUUID().toString());
			//数据合并
			parameter.putAll(reqMap);
			RequestModel requestModel = getRequestModel(context, bodyMap, actionParam);
			responseModel = PlatformServiceUtils.callEsp(requestModel);
			LOGGER.info("执行引擎调用ESP执行{}:{}返回的结果为：{}", actionParam.getActionId(), parameter, responseModel.getBodyJsonString());
			logTrace(responseModel, true);
			//转换响应报文
			JSONObject dataObj = ServiceResponseUtils.getEspRespData(responseModel.getBodyJsonString());
			// The context's execute status follows the response status; only the parameter section
			// is handed back as the action result.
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
	 * Service name comes from metaObj "serviceName" and product from actionJson "productName".
	 * bodyMap is serialized to JSON at this point, so later changes to it are not sent.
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
		// Chain headers are written first through header::put; the fixed token, routerKey and
		// app-auth entries put afterwards override any clash.
		DWServiceChainUtils.beforeInvokeOutterAPI(header::put);
		header.put("token", context.getToken());
		header.put("routerKey", context.getRouterKey());
		header.put("digi-middleware-auth-app", ModuleProperty.APP_TOKEN_VALUE);
		requestModel.setHeaderMap(header);

		//EOCipaas调用信息
		requestModel.setEocMap(context.getEocMap());
		if (context.getLocale()!=null){
			requestModel.setLanguage(context.getLocale());
		}

		// The map is attached only if at least one of appCode, taskType or taskCode is non-blank.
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
	 * Skips logging when no response exists, for example when callEsp threw before assigning it.
	 * Otherwise the ESP request id is logged at info level on success and at error level on
	 * failure.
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
