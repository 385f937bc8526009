/*
 * Lombok @Data bean holding one activity's access value plus per-task-type permission strings.
 */
package com.drarenor.athena.atmc.http.restful.audc.model;

import lombok.Data;

import java.util.Map;

@Data
public class ActivityAccessibleDTO {
  private String tmActivityId;

  private String access;// 读写类型

  private Map<String, String> permissionList;// 任务类型权限

}
