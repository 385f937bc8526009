package com.drarenor.athena.athenadeployer.runtime.neo4j.repository;

import com.drarenor.athena.athenadeployer.runtime.neo4j.domain.RuntimeMonitorRule;

import java.util.List;

import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.data.neo4j.repository.query.Query;

/**
 * 监控Repository
 */
public interface RuntimeMonitorRuleRepository extends Neo4jRepository<RuntimeMonitorRule, Long> {


    /**
     * find By application
     * @param appCode
     * @return
     */
    @Query("MATCH(n:MonitorRule) where n.nameSpace=$appCode return n")
    List<RuntimeMonitorRule> findByApplication(String appCode);

}
