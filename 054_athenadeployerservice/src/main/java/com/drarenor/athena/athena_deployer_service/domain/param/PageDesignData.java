/*
 * Chainable page-design item: target db and collection, primary key name and value, a version, and
 * the payload as a serialized string in dataStr.
 */
package com.drarenor.athena.athena_deployer_service.domain.param;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 界面设计发布数据，dataType 为 mongo 或 neo4j
 */
@Data
@Accessors(chain = true)
public class PageDesignData {

    private String dataType;

    private String dbName;

    private String collectionName;

    private String pk;

    private String pkValue;

    private String version;

    private String dataStr;
}
