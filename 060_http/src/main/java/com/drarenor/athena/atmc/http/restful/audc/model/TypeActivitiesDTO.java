/*
 * Request item for checkAccessActivity that groups activity ids under one category and type.
 */
package com.drarenor.athena.atmc.http.restful.audc.model;

import lombok.Data;

import java.util.List;

@Data
public class TypeActivitiesDTO {

  /**
   * Allowed category values: 1 for tasks and 2 for projects.
   */
  public static final Integer CATEGORY_TASK = 1;
  public static final Integer CATEGORY_PROJECT = 2;

  private Integer category; // 资源类型

  private String type; // 资源type

  private List<String> permissionCheckList; // 任务查看参与者权限校验信息

  private List<String> tmActivityIdList; // activityList数组


}
