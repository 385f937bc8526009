/*
 * Spring Data Neo4j repository for ProductSpecialMonitorRule nodes with one derived lookup.
 */
package com.drarenor.athena.repository.neo4j;

import com.drarenor.athena.knowledgegraph.domain2.product.ProductSpecialMonitorRule;

import java.util.List;

import org.springframework.data.neo4j.repository.Neo4jRepository;

public interface ProductSpecialMonitorRuleRepo extends Neo4jRepository<ProductSpecialMonitorRule, Long> {

    /**
     * The return type is a list, so several rules may share a key.
     */
    List<ProductSpecialMonitorRule> findByKey(String key);

}
