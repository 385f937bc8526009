/*
 * Spring Data MongoDB repository for ScheduleRuleConfig documents, using only the inherited CRUD
 * and paging methods.
 */
package com.drarenor.athena.knowledgegraph.repo;

import com.drarenor.athena.knowledgegraph.domain.rule.ScheduleRuleConfig;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ScheduleRuleConfigRepository extends MongoRepository<ScheduleRuleConfig, String> {
}
