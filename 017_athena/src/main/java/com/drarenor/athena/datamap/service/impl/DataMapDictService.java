/*
 * Reads dictionary entries from the kgSystem Mongo database in three ways: by one key, by a key
 * and code pair, or by a list of keys grouped into a map.
 */
package com.drarenor.athena.datamap.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.datamap.service.IDictService;
import com.drarenor.athena.kg.dict.Dictionary;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

@Service
public class DataMapDictService implements IDictService {

    @Autowired
    @Qualifier("kgSystem")
    MongoTemplate mongoTemplate;

    @Override
    public Object getDictByKey(String key) throws DWBusinessException {
        // Returns every entry stored under the key, or an empty list when there is none.
        return mongoTemplate.find(Query.query(Criteria.where("key").is(key)), Dictionary.class);
    }

    @Override
    public Object getDictByKeyAndCode(String key, String code) throws DWBusinessException {
        // findOne returns the first entry matching both key and code, or null when none matches.
        return mongoTemplate.findOne(Query.query(Criteria.where("key").is(key).and("code").is(code)), Dictionary.class);
    }

    @Override
    public Object postFindDictByKeyList(List<String> dictTypeList) throws DWBusinessException {
        List<Dictionary> dictionaries = mongoTemplate.find(Query.query(Criteria.where("key").in(dictTypeList)), Dictionary.class);
        // Groups entries by key; for example, keys [a, b] with two a entries and one b entry give
        // a map of a to two entries and b to one. A requested key with no entries is absent from
        // the map rather than mapped to an empty list.
        Map<String, List<Dictionary>> result = dictionaries.stream().collect(Collectors.groupingBy(Dictionary::getKey));
        return result;
    }
}
