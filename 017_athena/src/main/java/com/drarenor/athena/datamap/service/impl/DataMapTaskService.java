/*
 * REST endpoints that read task and activity definitions through DataMapPickService. One returns
 * the definition for a code, preferring an activity over a task, and for a task it also attaches
 * the task's page view. The other returns a task together with its first milestone activity.
 */
package com.drarenor.athena.datamap.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.restful.DWRequestMapping;
import com.drarenor.app.service.restful.DWRequestMethod;
import com.drarenor.app.service.restful.DWRestfulService;
import com.drarenor.athena.datamap.service.inner.DataMapPickService;
import com.drarenor.athena.domain.core.Activity;
import com.drarenor.athena.domain.core.Task;
import com.drarenor.athena.domain.core.view.PageView;
import com.drarenor.athena.dto.TaskAndActivity;
import com.drarenor.athena.dto.BasicQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@DWRestfulService
@Service
public class DataMapTaskService implements DWService {

    @Autowired
    DataMapPickService dataPickService;

    /**
     * 任务(task-detail)或基础资料(basic-data)的页面定义
     */
    @DWRequestMapping(path = "/task/activityDefinition", method = DWRequestMethod.GET)
    public Object getActivityDefinition(String code, String type) throws DWBusinessException {
        Map<String, Object> result = new HashMap<>();
        Activity activity = dataPickService.findBetter(code, Activity.class);
        // The task is looked up only when no activity has this code, so an activity match never
        // brings a page view.
        Task task = activity == null ? dataPickService.findBetter(code, Task.class) : null;
        String pageCode = task != null ? task.getPageCode() : null;
        result.put("code", code);
        result.put("type", type);
        // The definition is null when neither exists; the type argument is only echoed back and
        // plays no part in the lookup.
        result.put("definition", activity != null ? activity : task);
        // A page view is added only for a task that has a pageCode, and it is found through the
        // same pick service.
        if (pageCode != null) {
            result.put("pageView", dataPickService.findBetter(pageCode, PageView.class));
        }
        return result;
    }

    /**
     * 任务及其里程碑活动
     */
    @DWRequestMapping(path = "/task/taskAndMilestoneActivity", method = DWRequestMethod.GET)
    public TaskAndActivity getTaskAndMilestoneActivity(String taskCode) throws DWBusinessException {
        TaskAndActivity taskAndActivity = new TaskAndActivity();
        Task task = dataPickService.findBetter(taskCode, Task.class);
        taskAndActivity.setTask(task);
        // Without the task, the activity query is skipped and the activity stays unset.
        if (task == null) {
            return taskAndActivity;
        }
        Map<String, Object> query = new HashMap<>();
        query.put("taskCode", taskCode);
        query.put("milestone", true);
        List<Activity> activities = dataPickService.findBetters(BasicQuery.of(query, null), Activity.class);
        // When several activities are milestones, only the first returned is kept.
        if (!activities.isEmpty()) {
            taskAndActivity.setActivity(activities.get(0));
        }
        return taskAndActivity;
    }
}
