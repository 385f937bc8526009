/*
 * Spring Data MongoDB repository for DecisionRule documents; finds one rule by tenant id and rule
 * id together.
 */
package com.drarenor.athena.knowledgegraph.repo;

import com.drarenor.athena.knowledgegraph.domain2.DecisionRule;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface DecisionRuleRepository extends MongoRepository<DecisionRule, String> {
    DecisionRule findOneByTenantIdAndRuleId(String tenantId, String ruleId);
}
