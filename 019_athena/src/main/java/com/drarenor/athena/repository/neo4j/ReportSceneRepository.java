/*
 * Spring Data Neo4j repository that loads report scene nodes (label ReportScene) by code.
 */
package com.drarenor.athena.repository.neo4j;

import com.drarenor.athena.kg.report.hz.model.sence.ReportSceneDTO;

import java.util.List;

import org.springframework.data.neo4j.annotation.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ReportSceneRepository extends Neo4jRepository<ReportSceneDTO,Long> {


    /**
     * The return type is a list, so duplicate codes all come back and a code with no match gives
     * an empty list.
     */
    @Query("MATCH (n:ReportScene) WHERE n.code = $0 RETURN n")
    List<ReportSceneDTO> getReportSceneByCode(String code);
}
