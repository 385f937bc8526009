/*
 * Gives static callers access to the development platform service. Spring's setter injection fills
 * the static field, after which callers can send an API version to the platform or read one of its
 * preset lists by type and user token.
 */
package com.drarenor.athena.apimgmt.service.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.apimgmt.model.StandardApiVersion;
import com.drarenor.athena.apimgmt.services.ApiMgmtDevelopmentPlatformService;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DevelopmentPlatformServiceUtil extends GenericServiceUtil<ApiMgmtDevelopmentPlatformService> {

    private static ApiMgmtDevelopmentPlatformService service;

    @Override
    @Autowired
    public void setService(ApiMgmtDevelopmentPlatformService pService) {
        service = pService;
    }

    public static void sendApiToDevelopmentPlatform(StandardApiVersion pStandardApiVersion) throws Exception {
        service.sendApiToDevelopmentPlatform(pStandardApiVersion);
    }

    /**
     * The preset data list of the key (e.g. the user ids of the white list): the "data" array of the answer.
     */
    public static List<String> getWithAuthList(String pUserToken, String pType) throws Exception {
        JSONObject tResponse = service.getWithAuthList(pUserToken, pType);
        // A null response, or one without a "data" array, leads to an empty list instead of null.
        // Callers can iterate without a null check, but the empty list is immutable, so they must
        // not add to the result.
        JSONArray tData = tResponse == null ? null : tResponse.getJSONArray("data");
        return tData == null ? Collections.emptyList() : tData.toJavaList(String.class);
    }
}
