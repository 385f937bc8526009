package com.drarenor.athena.athenadeployer.runtime.neo4j.repository;

import com.drarenor.athena.athenadeployer.runtime.neo4j.domain.action.RuntimeDataField;

import java.util.List;

import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.data.neo4j.repository.query.Query;

/**
 * DataField Repository
 */
public interface RuntimeDataFieldRepository extends Neo4jRepository<RuntimeDataField, Long> {


    /**
     * find By application and fullPath
     * @param appCode
     * @param fullPath
     * @return
     */
    @Query("MATCH(n:DataField) where n.nameSpace=$appCode and n.fullPath=$fullPath return n")
    List<RuntimeDataField> findByApplicationAndFullPath(String appCode, String fullPath);

    /**
     * find By application
     * @param appCode
     * @return
     */
    @Query("MATCH(n:DataField) where n.nameSpace=$appCode return n")
    List<RuntimeDataField> findByApplication(String appCode);

}
