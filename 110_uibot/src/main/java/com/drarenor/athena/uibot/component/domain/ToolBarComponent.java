/*
 * Grid toolbar component holding a target grid, a position, a data source set and the operation
 * items.
 */
package com.drarenor.athena.uibot.component.domain;

import com.drarenor.athena.uibot.activity.domain.DataSourceSetDTO;
import com.drarenor.athena.uibot.activity.domain.OperationDTO;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

/**
 * 表格工具栏组件
 */
@Getter
@Setter
public class ToolBarComponent extends AbstractComponent {

    /**
     * Preset to TOOLBAR, but the generated setter can still change it.
     */
    private String type = "TOOLBAR";

    /**
     * 载体,Grid的示例名,目前固定
     */
    private String target;

    /**
     * 工具栏的位置,TOP-顶部;POP-右键弹出 ；DROPDOWN 操作列下拉菜单
     */
    private String position;

    private DataSourceSetDTO dataSourceSet;

    private List<OperationDTO> items;
}
