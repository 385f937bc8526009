/*
 * Base DAO shared by the Mongo repositories in this package. It holds the template and provides
 * reusable tenant and user criteria plus a one-key sort builder. Subclasses pass their template up
 * and set entityClass, and some override baseCriteria to add extra conditions.
 */
package com.drarenor.athena.ania.mongo.repository;

import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class CommonAsaMgDao<T> extends AbstractMongoDao<T>{

    /**
     * Field names used by both baseCriteria overloads. Subclasses also use them when they build
     * criteria by hand.
     */
    public static final String TENANT_ID_KEY = "tenantId";
    public static final String USER_ID_KEY = "userId";

    public CommonAsaMgDao(MongoTemplate template) {
        this.template = template;
    }

    //查询条件
    public Criteria baseCriteria(String tenantId,String userId) {
         // Starts a new criteria chain. Callers can keep appending conditions with and(...) on the
         // returned value.
         return Criteria.where(TENANT_ID_KEY).is(tenantId)
                .and(USER_ID_KEY).is(userId);

    }

    public Criteria baseCriteria(Criteria criteria,String tenantId,String userId) {
        // Appends the tenant and user conditions to an existing chain, so the caller's conditions
        // and these are ANDed in one query.
        return criteria.and(TENANT_ID_KEY).is(tenantId)
                .and(USER_ID_KEY).is(userId);

    }

    //排序条件
    public Sort buildSort(boolean desc,String sortKey) {
        // With desc true and key "updateTime" this yields updateTime descending, so the newest
        // documents come first.
        return Sort.by(desc?Sort.Order.desc(sortKey):Sort.Order.asc(sortKey));
    }
}
