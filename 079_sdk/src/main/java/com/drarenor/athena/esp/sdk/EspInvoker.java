/*
 * Sends calls to the ESP REST endpoint with little extra handling. Every request goes to the fixed
 * URLConstant.ESP_REST_BASE_URL whatever the message. The request model's HTTP headers are passed
 * through as they are, and response headers are copied name by name into a new map. The three log
 * hooks are empty, so ESP calls write no request, response or error logs from this class.
 */
package com.drarenor.athena.esp.sdk;

import com.drarenor.athena.esp.sdk.constants.URLConstant;
import com.drarenor.athena.esp.sdk.exception.JsonFormatException;
import com.drarenor.athena.esp.sdk.model.MessageModel;
import com.drarenor.athena.esp.sdk.model.RequestModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;

/**
 * ESP 接口调用类
 */
class EspInvoker extends AbstractInvoker {
	
	@Override
	protected String getTargetUrl(MessageModel messageModel) {
		return URLConstant.ESP_REST_BASE_URL;
	}
	
	@Override
	protected Map<String, Object> getRequestHeaders(RequestModel requestModel)
			throws ClientProtocolException, ParseException, IOException, JsonFormatException {
		Map<String, Object> headers = requestModel.getHttpHeaders();
		return headers;
	}
	
	@Override
	protected Map<String, Object> getResponseHeaders(HttpResponse httpResponse,
			RequestModel requestModel) {
		Map<String, Object> headers = new HashMap<>();
		// A later header with the same name overwrites an earlier one, since each is put under its
		// name.
		for (Header tHeader : httpResponse.getAllHeaders()) {
			headers.put(tHeader.getName(), tHeader.getValue());
		}
		return headers;
	}

	@Override
	protected void saveRequestLog(String tenantId, Map<String, Object> requestHeaders, Map<String, Object> headers,
			String messageBody) {}
	@Override
	protected void saveResponseLog(String tenantId, Map<String, Object> requestHeaders, Integer httpStatus, Map<String, Object> headers,
			String messageBody) {}
	@Override
	protected void saveResponseErrorLog(String tenantId, Map<String, Object> requestHeaders, Exception ex) {}
}
