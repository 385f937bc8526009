/*
 * Spring Data MongoDB repository for AbsEntityDict, each lookup matching category, key and status
 * with a tenant, a product, or both.
 */
package com.drarenor.athena.knowledgegraph.repoSystem;

import com.drarenor.athena.knowledgegraph.domain2.base.AbsEntityDict;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AbsEntityDictRepository extends MongoRepository<AbsEntityDict, String> {

    /**
     * Product is no criterion here, so an entry of any product under the tenant can match.
     */
    AbsEntityDict findOneByCategoryAndKeyAndTenantAndStatus(String category,String key,String tenant,Integer status);
    AbsEntityDict findOneByCategoryAndKeyAndProductAndStatus(String category,String key,String product,Integer status);
    AbsEntityDict findOneByCategoryAndKeyAndTenantAndProductAndStatus(String category,String key,String tenant,String product,Integer status);
}
