/*
 * Adapts a JSON parameter object to the dictionary lookup, as the Spring bean named
 * dictionaryRuntime, returning the entry list as a plain Object.
 */
package com.drarenor.athena.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.service.RDataStandardService;
import com.drarenor.athena.service.RuntimeDataQuery;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("dictionaryRuntime")
@Slf4j
public class DictionaryRuntimeDataQuery implements RuntimeDataQuery {

    @Autowired
    private RDataStandardService rDataStandardService;

    @Override
    public Object queryRuntimeData(JSONObject param) {

        // Only the key field of param is read; if that field is absent, fastjson returns null,
        // which is passed on unchanged.
        return rDataStandardService.getDictionary(param.getString("key"));
    }
}
