/*
 * Reads every category from the dictionary cache and maps each one to its id and its name in the
 * request locale, in the order the cache gives them.
 */
package com.drarenor.athena.apimgmt.apiservice;

import com.drarenor.athena.apimgmt.infra.context.ApiMgmtServiceContextHolder;
import com.drarenor.athena.apimgmt.service.ApimgmtDictCacheService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 接口类型查询: the API categories with their names in the request locale.
 */
@Service
public class ApiCategoryGetService {

    @Autowired
    private ApimgmtDictCacheService dictCacheService;

    public ArrayList<Map<String, Object>> execute(String pRequestMsg) {
        ArrayList<Map<String, Object>> tResult = new ArrayList<>();
        dictCacheService.getAllCategory().forEach(v -> {
            // LinkedHashMap keeps id before name when the map is serialized.
            Map<String, Object> tCategory = new LinkedHashMap<>();
            tCategory.put("id", v.getId());
            tCategory.put("name", v.getByLocale(ApiMgmtServiceContextHolder.getLocaleEnum()));
            tResult.add(tCategory);
        });
        return tResult;
    }
}
