/*
 * Carries one Cypher statement and the named parameters bound into it, using chained setters.
 */
package com.drarenor.athena.athenadeployer.domain;


import java.util.Map;

import lombok.Data;
import lombok.experimental.Accessors;

/**
  * NEO4J子CQL參數
 */
@Data
@Accessors(chain = true)
public class Cql {
    private String cql;
    //cql内容
    //cql参数
    private Map<String,Object> params;
}
