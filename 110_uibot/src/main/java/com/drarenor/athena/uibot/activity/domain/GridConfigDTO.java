/*
 * Describes a grid layout: title, box height, direction, gutter size and color, and its column
 * items.
 */
package com.drarenor.athena.uibot.activity.domain;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok derives accessors, equals/hashCode and toString from every field, including the grids
 * list.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class GridConfigDTO {
  /**
   * 标题
   */
  private String title;
  /**
   * 容器高度
   */
  private String boxHeight;
  /**
   * 方向
   */
  private String direction;
  /**
   * 间距大小
   */
  private Integer gutterSize;
  /**
   * 间距颜色
   */
  private String gutterColor;
  /**
   * 分栏配置
   */
  private List<GridItems> grids;

}
