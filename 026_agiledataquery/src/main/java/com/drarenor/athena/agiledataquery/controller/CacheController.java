/*
 * Offers a DELETE endpoint that takes a JSON body with a keyPatterns array and passes those
 * patterns to ICacheService.deleteWithPattern, returning its result.
 */
package com.drarenor.athena.agiledataquery.controller;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.agiledataquery.cache.ICacheService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/restful/service/knowledgegraph/Cache")
public class CacheController {
    @Autowired
    private ICacheService cacheService;

    @DeleteMapping(value = "/withPattern")
    public Object withPattern(@RequestBody JSONObject keyPatternsObj) throws Exception {
        JSONArray keyPatterns = keyPatternsObj.getJSONArray("keyPatterns");
        // getJSONArray gives null for a missing key, and isEmpty covers both that and [],
        // answering the string "0" without calling the service.
        if (CollectionUtils.isEmpty(keyPatterns)) {
            return "0";
        }
        // toJavaList converts each array element to a String before delegation.
        return cacheService.deleteWithPattern(keyPatterns.toJavaList(String.class));
    }
}
