/*
 * Reads Authority documents from the collection authority through MongoPrimaryRepositoryDecorator.
 */
package com.drarenor.athena.dao;

import com.drarenor.athena.auth.metadata.domain.Authority;
import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class AuthorityMongoDao {

    @Resource
    private MongoPrimaryRepositoryDecorator mongoPrimaryRepositoryDecorator;

    public List<Authority> selectBySubjectCodeAndResourceId(String subjectCode, List<String> resourceIds) {
        // Matches one subject together with any of the given resource ids. Both conditions must
        // hold, and an empty id list matches nothing, because $in with no values never matches.
        Query query = new Query(Criteria.where("subjectCode").is(subjectCode).and("resourceId").in(resourceIds));
        return mongoPrimaryRepositoryDecorator.find(query, Authority.class, "authority");
    }
}
