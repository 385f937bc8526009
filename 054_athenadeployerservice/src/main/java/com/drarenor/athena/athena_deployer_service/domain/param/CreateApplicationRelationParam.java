/*
 * Bundles an application version and a common version with a list of Relation objects and a JSON
 * object of node keys, using chainable Lombok setters.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.athena_deployer_service.domain.neo4j.Relation;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 创建应用关系所需参数
 */
@Data
@Accessors(chain = true)
public class CreateApplicationRelationParam {
    private String applicationVersion;
    private String commonVersion;
    private List<Relation> relationList;
    private JSONObject neo4jNodeKeyJson;
}
