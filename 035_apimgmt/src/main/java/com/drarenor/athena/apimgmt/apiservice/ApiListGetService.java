/*
 * Answers an API list query for the caller's tenant. It turns the scalar fields of the JSON
 * request into one condition map and forces that map's tenant to the context tenant. It searches
 * standard APIs with that condition, the context team type and the tenant's view-all setting. It
 * then fills each API's versions and converts every version into a plain map via
 * ApiInfoNodeBuilder in the context locale.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.dao.ApiMgmtTenantConfigDao;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.model.StandardApi;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 按接口名称、分类或业务场景查询: each field of the request (name, apiCategory, provider, ...; "<field>_ops" gives the
 * operator) filters the APIs of the caller's tenant; each API comes with its latest version.
 */
@Service
public class ApiListGetService {

    private final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private ApiMgmtStandardApiDao standardApiDao;
    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;
    @Autowired
    private ApiMgmtTenantConfigDao tenantConfigDao;

    public ArrayList<Map<String, Object>> execute(String pRequestMsg) throws Exception {
        // A null or blank request becomes an empty object, so only the tenant condition is left;
        // malformed JSON makes readTree throw out of execute.
        JsonNode tRequest = mapper.readTree(pRequestMsg == null || pRequestMsg.isBlank() ? "{}" : pRequestMsg);
        Map<String, String> tCondition = new HashMap<>();
        for (Iterator<Map.Entry<String, JsonNode>> it = tRequest.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> tField = it.next();
            // Only scalar values are kept; arrays, objects and JSON null are dropped, and asText
            // turns numbers and booleans into strings, e.g. {"provider":3} gives "3".
            if (tField.getValue().isValueNode() && !tField.getValue().isNull()) {
                tCondition.put(tField.getKey(), tField.getValue().asText());
            }
        }
        String tTenantId = ApiMgmtServiceContextHolder.getTenantId();
        // Put after the request fields are copied, so a "tenant" key in the request is always
        // overwritten by the context tenant.
        tCondition.put("tenant", tTenantId);
        ArrayList<Map<String, String>> tConditions = new ArrayList<>();
        tConditions.add(tCondition);
        // Boolean.TRUE.equals treats a null answer from viewAllApiTenantExist as false.
        List<StandardApi> tApis = standardApiDao.advanceSearch(tConditions, ApiMgmtServiceContextHolder.getTeamType(), false,
                Boolean.TRUE.equals(tenantConfigDao.viewAllApiTenantExist(tTenantId)));
        standardApiVersionDao.fillApiLatestVersion(tApis);
        ArrayList<Map<String, Object>> tResult = new ArrayList<>();
        String tLocale = ApiMgmtServiceContextHolder.getLocale();
        for (StandardApi tApi : tApis) {
            // One result entry per version in the list, so an API with an empty version list adds
            // nothing.
            tApi.getStandardApiVersions().forEach(v -> {
                // Set before building so the builder can reach the owning API from the version.
                v.setStandardApi(tApi);
                tResult.add(mapper.convertValue(ApiInfoNodeBuilder.apiInfo(v, tLocale), new TypeReference<Map<String, Object>>() {
                }));
            });
        }
        return tResult;
    }
}
