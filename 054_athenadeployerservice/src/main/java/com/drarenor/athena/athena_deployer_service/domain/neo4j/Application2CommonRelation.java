package com.drarenor.athena.athena_deployer_service.domain.neo4j;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * application创建common节点的一条关系
 */
@Data
@Accessors(chain = true)
public class Application2CommonRelation {

    // Application 节点的 labels
    private List<String> applicationNodeLabels;

    // Application 节点的 properties
    private JSONObject applicationNodeProperties;

    // application与common之间的关系type 举例: CREATED
    private String relationType;

    // Common 节点的 labels
    private List<String> commonNodeLabels;

    // Common 节点的 properties
    private JSONObject commonNodeProperties;

}
