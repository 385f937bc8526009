package com.drarenor.athena.athenadeployer.runtime.neo4j.repository;

import com.drarenor.athena.athenadeployer.runtime.neo4j.domain.RuntimeActivity;

import java.util.List;

import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.data.neo4j.repository.query.Query;

/**
 * 活动Repository
 */
public interface RuntimeActivityRepository extends Neo4jRepository<RuntimeActivity, Long> {

    /**
     * find all
     * @return
     */
    @Override
    @Query("MATCH(n:Activity)  return n")
    List<RuntimeActivity> findAll();

    /**
     * find By application
     * @param appCode
     * @return
     */
    @Query("MATCH(n:Activity) where n.nameSpace=$appCode return n")
    List<RuntimeActivity> findByApplication(String appCode);

}
