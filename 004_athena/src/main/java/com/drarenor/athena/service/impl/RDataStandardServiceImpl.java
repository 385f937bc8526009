/*
 * Default Spring implementation of the dictionary lookup, handing each call straight to the Mongo
 * DAO with no caching, filtering or key validation.
 */
package com.drarenor.athena.service.impl;

import com.drarenor.athena.dao.RuntimeDictionaryMongoDao;
import com.drarenor.athena.domain.RuntimeDictionary;
import com.drarenor.athena.service.RDataStandardService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class RDataStandardServiceImpl implements RDataStandardService {

    @Autowired
    private RuntimeDictionaryMongoDao runtimeDictionaryMongoDao;
    @Override
    public List<RuntimeDictionary> getDictionary(String key) {
        // The DAO's list is returned as-is, so ordering, empty results and null-key handling all
        // come from selectByKey.
        return runtimeDictionaryMongoDao.selectByKey(key);
    }
}
