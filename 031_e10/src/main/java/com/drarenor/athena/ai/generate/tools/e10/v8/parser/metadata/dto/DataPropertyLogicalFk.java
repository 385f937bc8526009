/*
 * Lombok pair built by MetadataParser.fillLogicalFk: the referenced entity name and the column
 * matched to its primary key.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.metadata.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 逻辑外键：引用的数据实体（表）及其主键列
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DataPropertyLogicalFk {
    private String tableName;
    private String columnName;
}
