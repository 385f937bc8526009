/*
 * Runs the shared advanced search and converts each found version's info node, built for the
 * request locale, into a plain map. Only the rows of the requested page are returned, without the
 * page total.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 高级查询: the API versions of the advanced search.
 */
@Service
public class AdvanceSearchApiListGetService extends AbstractAdvanceSearchService {

    public ArrayList<Map<String, Object>> execute(String pRequestMsg) throws Exception {
        ArrayList<Map<String, Object>> tResult = new ArrayList<>();
        search(mapper.readTree(pRequestMsg), false).getList().forEach(v ->
                tResult.add(mapper.convertValue(ApiInfoNodeBuilder.apiInfo(v, ApiMgmtServiceContextHolder.getLocale()),
                        new TypeReference<Map<String, Object>>() {
                        })));
        return tResult;
    }
}
