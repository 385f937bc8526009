/*
 * Plain data holder for a grid layout: title, box height, drag direction, gutter settings and the
 * grid items.
 */
package com.drarenor.athena.uibot.activity.domain;

import lombok.Data;

import java.util.List;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString.
 */
@Data
public class TmGridConfig {
    //标题名称
    private String title;
    //盒子高度
    private String boxHeight;
    //拖拉方向
    private String direction;
    //面板间距
    private Integer gutterSize;
    //面板间隙颜色
    private String gutterColor;
    //版面
    private List<GridItems> grids;
}
