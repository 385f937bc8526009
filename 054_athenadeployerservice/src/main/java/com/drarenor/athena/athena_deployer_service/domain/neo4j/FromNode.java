/*
 * Chainable bean locating a relationship's start node by label, untyped primary key, application
 * and version.
 */
package com.drarenor.athena.athena_deployer_service.domain.neo4j;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 关系起点
 */
@Data
@Accessors(chain = true)
public class FromNode {

    private String label;

    private Object primaryKey;

    private String application;

    private String version;
}
