/*
 * Lombok @Data bean that holds source and target model ids, tables and fields, plus a nested
 * filter and a union type; it has no logic of its own.
 */
package com.drarenor.athena.agiledataquery.model.modelCenterMetaData;

import lombok.Data;

@Data
public class ModelLinkDTO {

    private  PlaygroundFilter filter;

    private  String logical;

    private  String mainField;

    private  String releaseFlag;

    private  String sourceField;

    private  String sourceModelId;

    private  String sourceTable;

    private  String targetField;

    private  String targetModelId;

    private  String targetTable;

    private  String type;

    private  UnionType unionType;
}
