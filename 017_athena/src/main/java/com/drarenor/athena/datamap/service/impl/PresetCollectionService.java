package com.drarenor.athena.datamap.service.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.bson.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * Reads preset documents of one collection.
 */
@Service
public class PresetCollectionService {

    @Autowired
    @Qualifier("presetMongoTemplate")
    MongoTemplate mongoTemplate;

    /**
     * 按条件查询，最多count条，按sortFields排序
     */
    public Object getList(String colName, Map<String, Object> condition, int count, String... sortFields) {
        List<Criteria> criteriaList = new ArrayList<>();
        // A Collection value becomes an "in" test and any other value an equality test. All
        // conditions are ANDed, and condition must not be null.
        condition.forEach((k, v) -> criteriaList.add(v instanceof Collection ? Criteria.where(k).in((Collection<?>) v) : Criteria.where(k).is(v)));
        // An empty condition matches every document in the collection.
        Query query = criteriaList.isEmpty() ? new Query() : Query.query(new Criteria().andOperator(criteriaList.toArray(new Criteria[0])));
        if (sortFields.length > 0) {
            query.with(Sort.by(sortFields));
        }
        // A count of 0 or less means no limit.
        if (count > 0) {
            query.limit(count);
        }
        List<Document> documents = mongoTemplate.find(query, Document.class, colName);
        // _id is removed from every document before they are returned.
        documents.forEach(d -> d.remove("_id"));
        // This works because Document is a Map.
        return documents.toArray(new Map[0]);
    }
}
