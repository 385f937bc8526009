/*
 * Runs the inherited advanced search in design mode (second argument true) over the raw request
 * JSON. Each API version it finds is returned as a plain map, built by ApiInfoNodeBuilder.apiInfo
 * in the caller's locale.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 设计用高级查询: the advanced search over the APIs being designed (search type true).
 */
@Service
public class ApiDesignAdvanceSearchListGetService extends AbstractAdvanceSearchService {

    public ArrayList<Map<String, Object>> execute(String pRequestMsg) throws Exception {
        ArrayList<Map<String, Object>> tResult = new ArrayList<>();
        // mapper comes from AbstractAdvanceSearchService, and the locale is read from the context
        // holder for each element.
        search(mapper.readTree(pRequestMsg), true).getList().forEach(v ->
                tResult.add(mapper.convertValue(ApiInfoNodeBuilder.apiInfo(v, ApiMgmtServiceContextHolder.getLocale()),
                        new TypeReference<Map<String, Object>>() {
                        })));
        return tResult;
    }
}
