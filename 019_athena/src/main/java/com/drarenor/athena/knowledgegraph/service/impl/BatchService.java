/*
 * Passes batch requests for task (project) and activity definitions to DatamapBatchService. For
 * activities it fills in the codes from the task-activity pairs when none are given, and it
 * returns the detail map's values as a list.
 */
package com.drarenor.athena.knowledgegraph.service.impl;

import com.drarenor.app.container.exceptions.DWBusinessException;
import com.drarenor.app.service.DWService;
import com.drarenor.athena.datamap.service.impl.DatamapBatchService;
import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.knowledgegraph.service.model.BatchRequest;
import com.drarenor.athena.knowledgegraph.service.model.TaskActivityReq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Batch reads of the task (project) and activity (task) definitions, served at
 * /restful/service/knowledgegraph/batch/...; the definitions are datamap's.
 */
@Service
public class BatchService implements DWService {

    @Autowired
    @Lazy
    DatamapBatchService datamapBatchService;

    /**
     * 项目(taskId)的基本定义
     */
    public List<Project> postTaskBasic(BatchRequest batchRequest) throws DWBusinessException {
        // The datamap service's list is returned as it comes back.
        return datamapBatchService.postProjectBasic(batchRequest);
    }

    /**
     * 任务(activityId)的定义，codes 或 taskAndActivities 的活动代码，pageCode 页面
     */
    public List<Map<String, Object>> postActivityBasic(BatchRequest batchRequest) throws DWBusinessException {
        // Explicit codes take precedence. Only a null codes list is filled from taskAndActivities,
        // without duplicates, so the pairs (T1,A1) and (T2,A1) give [A1]. This changes the
        // caller's request object.
        if (batchRequest.getCodes() == null && batchRequest.getTaskAndActivities() != null) {
            batchRequest.setCodes(batchRequest.getTaskAndActivities().stream().map(TaskActivityReq::getActivityCode).distinct().collect(Collectors.toList()));
        }
        // Only the map's values are kept, copied into a new list, so the keys are dropped and the
        // order follows the map's iteration.
        return new ArrayList<>(datamapBatchService.postTaskDetails(batchRequest).values());
    }
}
