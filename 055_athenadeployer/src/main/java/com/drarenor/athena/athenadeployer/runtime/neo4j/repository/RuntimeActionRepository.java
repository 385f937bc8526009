package com.drarenor.athena.athenadeployer.runtime.neo4j.repository;

import com.drarenor.athena.athenadeployer.domain.action.Action;

import java.util.List;

import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.data.neo4j.repository.query.Query;

/**
 * Action Repository
 */
public interface RuntimeActionRepository extends Neo4jRepository<Action, Long> {


    /**
     * find By application and actionId
     * @param appCode
     * @param actionId
     * @return
     */
    @Query("MATCH(n:Action) where n.nameSpace=$appCode and n.actionId=$actionId return n")
    Action findByApplicationAndActionId(String appCode, String actionId);

    /**
     * find By application
     * @param appCode
     * @return
     */
    @Query("MATCH(n:Action) where n.nameSpace=$appCode return n")
    List<Action> findByApplication(String appCode);

}
