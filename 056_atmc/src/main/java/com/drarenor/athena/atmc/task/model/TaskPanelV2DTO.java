/*
 * Task panel response for the task engine view, pairing a task with its activities, reassignment
 * map, route and PTM-access flag; the BPM service sets task and route on its local path.
 */
package com.drarenor.athena.atmc.task.model;

import com.drarenor.athena.atmc.common.domain.TaskPanelActivityDTO;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.task.model.taskEngine.TaskPanelRouteV2DTO;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class TaskPanelV2DTO {
  /**
   * 任务信息
   */
  private Task task;
  /**
   * 节点列表
   */
  private List<TaskPanelActivityDTO> activities;
  /**
   * 任务移交
   */
  private Map reassign;
  /**
   * 路由
   */
  private TaskPanelRouteV2DTO route;
  /**
   * 是否是PTM接入
   */
  private Boolean isPTM;


}
