/*
 * Carries a data source's id, name, schemas, intention and synonym lists, plus app code and
 * version, with @Data accessors.
 */
package com.drarenor.athena.agiledataquery.model.pushMetadata;

import java.util.List;

import lombok.Data;

@Data
public class DataSourceDTO {
    private String datasourceId;
    private String datasourceName;
    private List<String> intentions;
    private List<DataSchemaDTO> schemas;
    private List<String> synonym;
    private String appCode;
    private String version;
}
