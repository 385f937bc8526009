/*
 * Data source identity (id, name, app code, version) with its intention strings and a list of
 * DataSchemaDTO schemas.
 */
package com.drarenor.athena.kg.report.hz.model.pushMetadata;

import java.util.List;
import lombok.Data;

@Data
public class DataSourceDTO {

    private List<String> intentions;

    private List<DataSchemaDTO> schemas;

    private String datasourceId;

    private String appCode;

    private String datasourceName;

    private String version;
}
