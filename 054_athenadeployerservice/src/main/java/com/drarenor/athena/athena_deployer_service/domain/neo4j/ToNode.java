/*
 * Like FromNode but for the end node, plus the relationship type; primaryKey is an untyped Object.
 */
package com.drarenor.athena.athena_deployer_service.domain.neo4j;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 关系终点，type 为关系类型
 */
@Data
@Accessors(chain = true)
public class ToNode {

    private String label;

    private Object primaryKey;

    private String application;

    private String version;

    private String type;
}
