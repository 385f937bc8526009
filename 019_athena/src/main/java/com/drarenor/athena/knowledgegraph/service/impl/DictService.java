/*
 * Looks up dictionary entries in the system database: all items of a key, one item by key and
 * code, or the items of several keys grouped per key.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.athena.kg.dict.Dictionary;
import com.drarenor.athena.knowledgegraph.service.IDictService;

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
public class DictService implements IDictService {

    @Autowired
    @Qualifier("knowledgegraphSystem")
    MongoTemplate mongoTemplate;

    @Override
    public Object getDictByKey(String dictType) throws DWBusinessException {
        // All items under the key, or an empty list if there are none.
        return mongoTemplate.find(Query.query(Criteria.where("key").is(dictType)), Dictionary.class);
    }

    @Override
    public Object getDictByKeyAndCode(String dictType, String dictItemCode) throws DWBusinessException {
        // Returns null when there is no match. If a key and code pair occurs more than once, which
        // copy is returned is not fixed.
        return mongoTemplate.findOne(Query.query(Criteria.where("key").is(dictType).and("code").is(dictItemCode)), Dictionary.class);
    }

    @Override
    public Object postFindDictByKeyList(List<String> keyList) throws DWBusinessException {
        List<Dictionary> dictionaries = mongoTemplate.find(Query.query(Criteria.where("key").in(keyList)), Dictionary.class);
        // One map entry per key actually found; requested keys with no items are absent, not
        // mapped to empty lists.
        Map<String, List<Dictionary>> result = dictionaries.stream().collect(Collectors.groupingBy(Dictionary::getKey));
        return result;
    }
}
