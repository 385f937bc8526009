/*
 * Spring Data Neo4j repository running a fixed Cypher path query that starts at Part nodes with a
 * set code literal and returns the Gas nodes they reach.
 */
package com.drarenor.athena.repository.neo4j;

import com.drarenor.athena.knowledgegraph.domain.inference.InferenceEntity;

import java.util.List;

import org.springframework.data.neo4j.annotation.Query;
import org.springframework.data.neo4j.repository.Neo4jRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface InferenceRepository extends Neo4jRepository<InferenceEntity, Long> {

    /**
     * The [:belong*] pattern has no upper bound, so targets at any distance along belong
     * relationships are returned.
     */
    @Query(value = "MATCH (source:Part {code: '\u8f66\u8f74code'})-[:belong*]->(target:Gas) RETURN target")
    List<InferenceEntity> queryInference(String sourceLabel,
                                          String sourceKey,
                                          String sourceValue,
                                          int depth,
                                          String targetLabel,
                                          String targetValue);

    /**
     * Runs the same Cypher as queryInference, with no depth argument taken.
     */
    @Query(value = "MATCH (source:Part {code: '\u8f66\u8f74code'})-[:belong*]->(target:Gas) RETURN target")
    List<InferenceEntity> queryInferenceNoDepth(@Param(value = "sourceLabel") String sourceLabel,
                                                 String sourceKey,
                                                 String sourceValue,
                                                 @Param(value = "targetLabel") String targetLabel,
                                                 String targetValue);
}
