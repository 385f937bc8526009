/*
 * Base class whose neo4jId is the @Id. @GeneratedValue lets Spring Data Neo4j assign it, so new
 * entities are saved with it null.
 */
package com.drarenor.athena.athenadeployer.runtime.neo4j.domain;

import lombok.Data;

import org.springframework.data.neo4j.core.schema.GeneratedValue;
import org.springframework.data.neo4j.core.schema.Id;

/**
 * 图节点的公共部分：Neo4j 内部 id
 */
@Data
public class DomainEntity {
    @Id
    @GeneratedValue
    private Long neo4jId;
}
