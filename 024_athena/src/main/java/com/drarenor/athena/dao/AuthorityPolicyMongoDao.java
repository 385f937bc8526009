/*
 * Reads AuthorityPolicy documents from the collection authorityPolicy through
 * MongoPrimaryRepositoryDecorator, filtered by resource type, user, resource ids and auth type.
 */
package com.drarenor.athena.dao;

import com.drarenor.athena.auth.metadata.domain.AuthorityPolicy;
import com.drarenor.athena.mongodb.repository.MongoPrimaryRepositoryDecorator;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Repository;

@Repository
public class AuthorityPolicyMongoDao {

    @Resource
    private MongoPrimaryRepositoryDecorator mongoPrimaryRepositoryDecorator;

    /**
     * 用户（策略 code 以 userId# 开头）在资源上的某类策略
     */
    public List<AuthorityPolicy> selectByResourceTypeAndCodeAndResourceIdAndAuthType(String resourceType, String userId,
                                                                                     List<String> resourceIds, String authType) {
        // Pattern.quote escapes the user id, and ^ anchors it, so only codes starting with the id
        // and a # match. For user u1, u1#x matches but u10#x does not. All four conditions must
        // hold, so an empty resourceIds list matches nothing.
        Query query = new Query(Criteria.where("resourceType").is(resourceType)
                .and("code").regex("^" + java.util.regex.Pattern.quote(userId + "#"))
                .and("resourceId").in(resourceIds)
                .and("authType").is(authType));
        return mongoPrimaryRepositoryDecorator.find(query, AuthorityPolicy.class, "authorityPolicy");
    }
}
