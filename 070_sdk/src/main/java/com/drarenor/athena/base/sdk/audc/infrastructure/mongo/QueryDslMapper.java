/*
 * Reads raw documents from the pageUIElement collection through the optional uibotDslMongoTemplate
 * bean, picking those whose tmActivityId is in the given list.
 */
package com.drarenor.athena.base.sdk.audc.infrastructure.mongo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

/**
 * <p>Title: QueryDslMapper<／p>
 * <p>Description: 查询dsl<／p>
 */
@Repository
public class QueryDslMapper {

    /**
     * Since the bean is optional, this field stays null when the template bean was never created.
     */
    @Autowired(required = false)
    @Qualifier("uibotDslMongoTemplate")
    private MongoTemplate uibotDslMongoTemplate;

    protected static String PAGE_UI_ELEMENT = "pageUIElement";

    public MongoTemplate getUibotDslMongoTemplate() {
        if (null != uibotDslMongoTemplate) {
            return uibotDslMongoTemplate;
        }
        return null;
    }

    public List<Object> getDsl(List<Object> tmActivityIdList) {
        // Matches any document whose tmActivityId equals one of the list's elements, so an empty
        // list matches none.
        Criteria criteria = Criteria.where("tmActivityId").in(tmActivityIdList);
        Query query = Query.query(criteria);
        // Results come back as plain Objects, not mapped to a domain type.
        List<Object> List = getUibotDslMongoTemplate().find(query, Object.class,PAGE_UI_ELEMENT);
        return List;
    }
}
