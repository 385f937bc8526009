/*
 * Bundles a task's routing information: the task itself, its activities, reassignment data and a
 * route, each set and read on its own with no checks or defaults.
 */
package com.drarenor.athena.atmc.sdk.meta.dto.response;

import java.util.List;
import java.util.Map;

/**
 * 获取工作项路由资讯
 */
public class TaskPanelV2DTO {
    private AtmcTask task;
    private List<TaskPanelActivityDTO> activities;
    /**
     * A raw Map with no key or value types, so callers must cast what they read from it.
     */
    private Map reassign;
    private TaskPanelRouteV2DTO route;

    public AtmcTask getTask() { return task; }
    public List<TaskPanelActivityDTO> getActivities() { return activities; }
    public Map getReassign() { return reassign; }
    public TaskPanelRouteV2DTO getRoute() { return route; }
    public void setTask(AtmcTask task) { this.task = task; }
    public void setActivities(List<TaskPanelActivityDTO> activities) { this.activities = activities; }
    public void setReassign(Map reassign) { this.reassign = reassign; }
    public void setRoute(TaskPanelRouteV2DTO route) { this.route = route; }
}
