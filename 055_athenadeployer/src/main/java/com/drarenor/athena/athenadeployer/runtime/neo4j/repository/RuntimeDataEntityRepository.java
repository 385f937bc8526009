package com.drarenor.athena.athenadeployer.runtime.neo4j.repository;

import com.drarenor.athena.athenadeployer.runtime.neo4j.domain.action.RuntimeDataEntity;

import java.util.List;

import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.data.neo4j.repository.query.Query;

/**
 * DataEntity Repository
 */
public interface RuntimeDataEntityRepository extends Neo4jRepository<RuntimeDataEntity, Long> {

    /**
     * find By application and fullPath
     * @param appCode
     * @param fullPath
     * @return
     */
    @Query("MATCH(n:DataEntity) where n.nameSpace=$appCode and n.fullPath=$fullPath return n")
    List<RuntimeDataEntity> findByApplicationAndFullPath(String appCode, String fullPath);

    /**
     * find By application
     * @param appCode
     * @return
     */
    @Query("MATCH(n:DataEntity) where n.nameSpace=$appCode return n")
    List<RuntimeDataEntity> findByApplication(String appCode);

}
