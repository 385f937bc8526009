/*
 * Chainable bean holding the code, name, pattern, category and resCode properties of an Activity
 * node in the graph.
 */
package com.drarenor.athena.athena_deployer_service.domain.activity;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 图库中的 Activity 节点
 */
@Data
@Accessors(chain = true)
public class Neo4jActivity {

    private String code;

    private String name;

    private String pattern;

    private String category;

    private String resCode;
}
