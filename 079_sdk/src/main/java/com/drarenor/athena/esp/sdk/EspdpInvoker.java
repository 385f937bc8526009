/*
 * Dispatches a call to the data-plane dispatch endpoint. It reuses the header handling inherited
 * from the ESP invoker but replaces the whole execute step. It wraps the request into one JSON
 * document with dispatch, headers and body members. It posts that document with token and
 * routerKey headers and stores the reply as a ResponseModel on the message.
 */
package com.drarenor.athena.esp.sdk;

import com.drarenor.athena.esp.sdk.constants.URLConstant;
import com.drarenor.athena.esp.sdk.model.MessageModel;
import com.drarenor.athena.esp.sdk.model.RequestModel;
import com.drarenor.athena.esp.sdk.model.ResponseModel;
import com.drarenor.athena.esp.sdk.util.HttpInvokeUtil;
import com.drarenor.athena.esp.sdk.util.JsonUtil;
import com.drarenor.athena.esp.sdk.util.StringUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;

/**
 * 数据平面调用类
 */
class EspdpInvoker extends EspInvoker {
	
	@Override
	protected String getTargetUrl(MessageModel messageModel) {
		return URLConstant.ESPDP_BASE_URL + "/restful/standard/espdp/dispatch";
	}
	
	@Override
	protected void execute(MessageModel messageModel) throws Exception {
		RequestModel requestModel = messageModel.getRequestModel();
		JsonParser jsonParser = new JsonParser();
		
		String tTargetUrl = getTargetUrl(messageModel);
		HttpPost tHttpPost = new HttpPost(tTargetUrl);

		Map<String, Object> reqHeaders = getRequestHeaders(messageModel.getRequestModel());
		JsonObject tHeaderJsonObject = new JsonObject();
		Set<String> tKeySet = reqHeaders.keySet();

        // Each non-null header value is parsed as JSON where it parses, so "123" is sent as the
        // number 123 and an object string as a nested object; values that fail to parse go in as
        // plain strings, and null values are left out.
        for (String tKey : tKeySet) {
        	if (reqHeaders.get(tKey) != null) {
        		try {
        			tHeaderJsonObject.add(tKey, jsonParser.parse(reqHeaders.get(tKey).toString()));
        		} catch (Exception e) {
        			tHeaderJsonObject.addProperty(tKey, reqHeaders.get(tKey).toString());
        		}
        	}
		}
		
		JsonObject tJsonObject = new JsonObject();
		tJsonObject.add("dispatch", JsonUtil.toJsonTreeIgnoreNull(requestModel.getEocDispatchInfoModelList()));
		tJsonObject.add("headers", tHeaderJsonObject);
		// An empty or whitespace-only body is sent as an empty JSON object rather than being
		// parsed.
		if (StringUtil.isEmptyOrSpace(requestModel.getBodyJsonString())) {
			tJsonObject.add("body", new JsonObject());
		} else {
			tJsonObject.add("body", jsonParser.parse(requestModel.getBodyJsonString()));
		}
		StringEntity tStringEntity = new StringEntity(tJsonObject.toString(), ContentType.APPLICATION_JSON);
        
        tHttpPost.setEntity(tStringEntity);
		tHttpPost.addHeader("token", requestModel.getUserToken());
		tHttpPost.addHeader("routerKey", requestModel.getTenantId());
		tHttpPost.setEntity(tStringEntity);
		
		try {
			HttpResponse tHttpResponse = HttpInvokeUtil.executeHttp(tHttpPost, requestModel.isIdempotency());
			Map<String, Object> resHeaders = getResponseHeaders(tHttpResponse, messageModel.getRequestModel());
			ResponseModel tResponseModel = new ResponseModel(resHeaders, EntityUtils.toString(tHttpResponse.getEntity()));
			messageModel.setResponseModel(tResponseModel);
		} catch (Exception e) {
			// The failure is rethrown after printing, so no response model is set and the caller
			// still sees the exception.
			e.printStackTrace();
			throw e;
		}
	}

}
