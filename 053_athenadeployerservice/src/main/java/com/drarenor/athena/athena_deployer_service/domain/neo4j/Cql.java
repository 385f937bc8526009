package com.drarenor.athena.athena_deployer_service.domain.neo4j;

import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
  * NEO4J子CQL參數
 */
@Data
@Accessors(chain = true)
public class Cql {
    //cql内容
    private String cql;
    //cql参数
    private Map<String,Object> params;
}
