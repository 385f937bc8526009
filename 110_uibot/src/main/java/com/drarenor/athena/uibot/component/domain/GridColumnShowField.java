/*
 * Plain Lombok holder of schema, title and data type strings.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

/**
 * 合并显示的栏位: 一个表格列中显示的多个字段
 */
@Data
public class GridColumnShowField {
    private String schema;
    private String title;
    private String dataType;
}
