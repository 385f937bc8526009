/*
 * Parses the raw request and takes statusId from it. It lists the API versions in that approved
 * status for the user and tenant held by the service context, then converts each
 * ApiInfoNodeBuilder node into a plain map in the caller's locale.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.dao.ApiMgmtStandardApiVersionDao;
import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 依状态查询接口: the caller's API versions in the approved status statusId.
 */
@Service
public class ApiListByStatusGetService {

    /**
     * The class has no base service supplying a mapper, so it keeps its own for both parsing the
     * request and converting nodes to maps.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private ApiMgmtStandardApiVersionDao standardApiVersionDao;

    public ArrayList<Map<String, Object>> execute(String pRequestMsg) throws Exception {
        JsonNode tRequest = mapper.readTree(pRequestMsg);
        ArrayList<Map<String, Object>> tResult = new ArrayList<>();
        String tLocale = ApiMgmtServiceContextHolder.getLocale();
        // asLong turns a textual number such as "3" into 3 and anything non-numeric into 0. The
        // false flag is passed to the DAO as shown.
        standardApiVersionDao.getByStatus(tRequest.get("statusId").asLong(), ApiMgmtServiceContextHolder.getUserId(),
                ApiMgmtServiceContextHolder.getTenantId(), false).forEach(v ->
                tResult.add(mapper.convertValue(ApiInfoNodeBuilder.apiInfo(v, tLocale), new TypeReference<Map<String, Object>>() {
                })));
        return tResult;
    }
}
