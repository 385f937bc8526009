/*
 * Response DTO holding a task's data source list and per-source detail actions keyed by string.
 */
package com.drarenor.athena.atmc.task.model;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 任务来源信息
 **/
@Data
public class TaskDataSourcesRespDTO {
  /**
   * 来源列表
   */
  private List<TaskDataSourceRespDTO> dataSourcesList;
  private Map<String, Map<String,Object>> sourceDetailAction;
}
