/*
 * Lombok @Data row returned by queryPrincipalTaskType, linking a principal and agent to a task
 * type within a tenant.
 */
package com.drarenor.athena.atmc.http.restful.audc.model;

import lombok.Data;

import java.time.LocalDateTime;

@Data
public class TaskTypeQueryDTO {
  private String thePrincipalId;// 参与者ID

  private String agentId;// 管理员ID

  private String tenantId;// 租户ID

  private String taskDefCode;// 任务类型Code

  private LocalDateTime createDate;// 创建时间

  private LocalDateTime modifyDate;// 修改时间
}
