/*
 * Static entry points for reading a standard API from a parsed JSON request body. Both pass the
 * JsonNode and the locale to the spec analyse service and return its check results as lists of
 * string maps. Spring places the service in a static field through the autowired setter.
 */
package com.drarenor.athena.apimgmt.service.util;

import com.drarenor.athena.apimgmt.model.StandardApi;
import com.drarenor.athena.apimgmt.model.StandardApiDataName;
import com.drarenor.athena.apimgmt.services.ApiMgmtStandardApiSpecAnalyzeService;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StandardApiSpecAnalyzeServiceUtil extends GenericServiceUtil<ApiMgmtStandardApiSpecAnalyzeService> {

    private static ApiMgmtStandardApiSpecAnalyzeService service;

    @Override
    @Autowired
    public void setService(ApiMgmtStandardApiSpecAnalyzeService pService) {
        service = pService;
    }

    public static List<Map<String, String>> setStandardApi(StandardApi pStandardApi, JsonNode pRequestJsonNode, String pLocale) throws Exception {
        return service.setStandardApi(pStandardApi, pRequestJsonNode, pLocale);
    }

    /**
     * pAddDataName is passed without copying, so any entries the service puts in or changes show
     * in the caller's map afterwards.
     */
    public static List<Map<String, String>> setStandardApiDataName(StandardApi pStandardApi, JsonNode pRequestJsonNode,
                                                                   Map<String, StandardApiDataName> pAddDataName, String pLocale) throws Exception {
        return service.setStandardApiDataName(pStandardApi, pRequestJsonNode, pAddDataName, pLocale);
    }
}
