/*
 * Reads and inserts compiled data records through MongoTemplate, in the collection mapped for
 * CompiledData.
 */
package com.drarenor.athena.dao;

import com.drarenor.athena.domain.CompiledData;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class CompiledDataV2MongoDao {

    @Autowired
    private MongoTemplate mongoTemplate;

    public CompiledData selectByCode(String code) {
        // findOne returns the first match or null. No order is set, so if several records share a
        // code, which one comes back is not fixed.
        return mongoTemplate.findOne(new Query(Criteria.where("code").is(code)), CompiledData.class);
    }

    public List<CompiledData> selectByApplication(String application) {
        // Newest first by createDate; an unknown application gives an empty list.
        Query query = new Query(Criteria.where("application").is(application)).with(Sort.by(Sort.Direction.DESC, "createDate"));
        return mongoTemplate.find(query, CompiledData.class);
    }

    public void insert(CompiledData compiledData) {
        // insert fails on an id that already exists instead of overwriting it.
        mongoTemplate.insert(compiledData);
    }
}
