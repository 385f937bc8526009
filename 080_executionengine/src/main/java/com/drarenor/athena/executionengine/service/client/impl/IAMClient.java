/*
 * Fetches the current user's information from the IAM service for a user token. It sends a GET to
 * the current-user endpoint with the withEmp flag as a query parameter and the module's
 * application token attached. Any status other than the module's success status, and any exception
 * while calling or parsing, yields null, so callers must handle a null result.
 */
package com.drarenor.athena.executionengine.service.client.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.athena.executionengine.constant.ModuleProperty;
import com.drarenor.athena.executionengine.service.client.IIAMClient;
import com.drarenor.iam.HttpResponseModel;
import com.drarenor.iam.IAMService;
import com.drarenor.iam.ServiceModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("engineIAMClient")
public class IAMClient implements IIAMClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(IAMClient.class);

    @Override
    public JSONObject getUserInfoByToken(String token, boolean withEmp) {

        try {
            ServiceModel iamModel = new ServiceModel();
            iamModel.setToken(token);
            iamModel.setInvokeURL("/api/iam/v2/user/current?withEmp=" + withEmp);
            iamModel.setRequestMethod(DWRequestMethod.GET);
            iamModel.setApplicationToken(ModuleProperty.APP_TOKEN_VALUE);
            HttpResponseModel responseModel= (HttpResponseModel) IAMService.invoke(iamModel);
            if(ModuleProperty.RESPONSE_SUCCESS_STATUS != responseModel.getHttpStatusCode()) {
                return null;
            }
            return JSON.parseObject(responseModel.getResponseBody());
        }catch (Exception e) {
            // The exception is logged and not rethrown, so a caller cannot tell a failed call
            // apart from a non-success status.
            LOGGER.error(String.format("agiledata_%s_getUserInfoByToken:%s ","IAMClient",e));
            return null;
        }
    }
}
