package com.drarenor.athena.show.component.gridster;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field; wrapper types
 * stay null when a field is not set, so unset options can be told apart from false or zero.
 */
@Data
public class GridsterOption {
    //格子类型
    private String gridType;
    //格子之间的间距
    private Boolean outerMargin;
    //col宽度
    private Integer fixedColWidth;
    //row高度
    private Integer fixedRowHeight;
    //置为true以使用元素的大小来确定并设置网格的大小
    private Boolean setGridSize;
    //最小col
    private Integer minCols;
    //最大col
    private Integer maxCols;
    //最小row
    private Integer minRows;
    //最大row
    private Integer maxRows;
    //格子间距
    private Integer margin;
    //移动组件是存在交叉区域时，置为true启用两个项目相互交换位置
    private Boolean swap;
    //希望默认推送部件时为true
    private Boolean pushItems;
    //是否能拖动组件位置 设置为true时，组件不能左右拖动
    private Boolean saveSetting;
    //是否显示网格线 always 始终显示  ; none 和 onDrag  拖动显示
    private String displayGrid;
}
