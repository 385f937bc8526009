/*
 * Describes one column returned by a SQL query: its name, type and description.
 */
package com.drarenor.athena.cdme.pojo.vo;

import lombok.Data;

/**
 * SQL 返回栏位的元数据
 */
@Data
public class SqlReturnMetaInfoVo {

    private String name;

    private String type;

    private String description;
}
