/*
 * Sends calls to an internal application through the shared invoker flow. The target URL is the
 * url member of the message's mapping JSON. Request headers gain a fresh digi-reqid and, for
 * FASYNC calls, a callback URL, and digi-key is removed before sending. Response headers are
 * copied from the reply and tagged with the same request id, the tenant as routerKey, and a
 * digi-code and digi-message picked from the HTTP status.
 */
package com.drarenor.athena.esp.sdk;

import com.drarenor.athena.esp.sdk.enums.InvokeTypeEnum;
import com.drarenor.athena.esp.sdk.model.MessageModel;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.util.EocOmTransformUtil;
import com.drarenor.athena.esp.sdk.util.JsonUtil;
import com.drarenor.athena.esp.sdk.util.LogUtil;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

/**
 * 内部应用调用类
 */
class AppInvoker extends AbstractInvoker {
	
	@Override
	protected String getTargetUrl(MessageModel messageModel) {
		return messageModel.getEocMappingJsonObject().get("url").getAsString();
	}
	
	@Override
	protected Map<String, Object> getRequestHeaders(RequestModel requestModel) throws Exception {
		// Set before the headers map is read, so it goes out with the request and
		// getResponseHeaders can echo it back.
		requestModel.addHeader("digi-reqid", UUID.randomUUID().toString());
		
		if (requestModel.getInvokeType().equals(InvokeTypeEnum.FASYNC)) {
			// FASYNC calls look up the mapping for the request's host product and host id; when
			// that mapping has a url U, the callback header becomes U + "/callback", otherwise no
			// callback header is added.
			JsonObject tJsonObject = EocOmTransformUtil.getMappingJsonObject(requestModel.getTenantId(), requestModel.getHostProd(),
					requestModel.getHostId(), null, requestModel.getHeader("digi-dap-service-chain-info"),
					requestModel.getHeader("security-token"));
			if (!JsonUtil.isNullOrEmptyOrSpace(tJsonObject.get("url"))) {
				requestModel.addHeader("digi-callback-url",
						tJsonObject.get("url").getAsString() + "/callback");
			}
		}

		Map<String, Object> headers = requestModel.getHttpHeaders();
		
		// 过滤掉digi-key
		headers.remove("digi-key");

		return headers;
	}
	
	@Override
	protected Map<String, Object> getResponseHeaders(HttpResponse httpResponse,
			RequestModel requestModel) {
		Map<String, Object> headers = new HashMap<>();
		
		for (Header tHeader : httpResponse.getAllHeaders()){
			headers.put(tHeader.getName(), tHeader.getValue());
		}
		headers.put("digi-reqid", requestModel.getHeader("digi-reqid"));
		headers.put("routerKey", requestModel.getTenantId());
		
		// Any status whose text starts with 2, such as 200 or 204, counts as success and is coded
		// 0E9 for FASYNC and 019 otherwise; 404 gives 311, and any other status, for example 500
		// or 302, gives 322.
		int status = httpResponse.getStatusLine().getStatusCode();
		if (String.valueOf(status).startsWith("2")) {
			if (requestModel.getInvokeType().equals(InvokeTypeEnum.FASYNC)) {
				headers.put("digi-code", "0E9");
				headers.put("digi-message", "RUFJIFJlc3BvbnNlOuW5s+WPsOWbnuimhuWFqOW8guatpeivt+axguaOpeaUtueKtuaAgQ==");
			} else {
				headers.put("digi-code", "019");
				headers.put("digi-message", "RUFJIFJlc3BvbnNlOuW5s+WPsOi/lOWbnuWQjOatpee7k+aenA==");
			}

		} else if (status == 404) {
			headers.put("digi-code", "311");
			headers.put("digi-message", "RUFJIFJlc3BvbnNlOuaXoOazleiBlOacuuiHs+i/nOeoi+acjeWKoQ==");
		} else {
			headers.put("digi-code", "322");
			headers.put("digi-message", "RUFJIFJlc3BvbnNlOui/nOeoi+acjeWKoeWPkeeUn+S+i+Wklg==");
		}
		return headers;
	}
	
	@Override
	protected void saveRequestLog(String tenantId, Map<String, Object> requestHeaders, Map<String, Object> headers,
			String messageBody) throws ClientProtocolException, IOException {
		LogUtil.saveLogToLMC("invoke", tenantId, requestHeaders, null, headers, messageBody, null);
	}
	@Override
	protected void saveResponseLog(String tenantId, Map<String, Object> requestHeaders, Integer httpStatus, Map<String, Object> headers,
			String messageBody) throws ClientProtocolException, IOException {
		LogUtil.saveLogToLMC("invokeRtn", tenantId, requestHeaders, httpStatus, headers, messageBody, null);
		
	}
	@Override
	protected void saveResponseErrorLog(String tenantId, Map<String, Object> requestHeaders, Exception ex)
			throws ClientProtocolException, IOException {
		// Errors reuse the invokeRtn log type but carry only the exception, with status, response
		// headers and body left null.
		LogUtil.saveLogToLMC("invokeRtn", tenantId, requestHeaders, null, null, null, ex);
	}
}
