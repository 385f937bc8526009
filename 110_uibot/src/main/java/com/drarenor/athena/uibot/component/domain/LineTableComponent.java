package com.drarenor.athena.uibot.component.domain;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.util.List;

/**
 * @desc: 行表格
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
public class LineTableComponent extends AbstractComponent {

    /**
     * 名称
     */
    private String name;

    /**
     * 是否纵向显示
     */
    private Boolean vertical;

    /**
     * 表格列定义
     */
    private List<GridColumnDef> columnDefs;

}
