/*
 * Describes a collection kept in step across versions: its table name, its primary key and its
 * remark-update settings.
 */
package com.drarenor.athena.mongodb.repository;

import lombok.Data;

/**
 * sys_tableDefinition 中需要多版本同步的集合定义
 */
@Data
public class MultiVersionsCollection {

    private String tableName;

    private String adpRemark;

    private Boolean needUpdateAdpRemark;

    private String primaryKey;
}
