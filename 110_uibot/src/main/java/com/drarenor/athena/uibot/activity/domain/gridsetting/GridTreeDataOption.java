/*
 * Lombok data holder for a tree grid's schema and row-expansion flag.
 */
package com.drarenor.athena.uibot.activity.domain.gridsetting;

import lombok.Data;

@Data
public class GridTreeDataOption {
    //树表格配置
    private String schema;
    private Boolean rowAllExpanded;
}
