/*
 * Contract for resolving a task id from a request or a map, and for updating all task names and
 * times singly or in batch.
 */
package com.drarenor.athena.atmc.project.service;

import com.drarenor.athena.atmc.project.model.ProjectUpdateReqDTO;

import java.util.Map;

/**
 * ProjectUpdateService
 */
public interface ProjectUpdateService {
    Long getTaskId(ProjectUpdateReqDTO backlogId);
    Long getTaskId(Map updateReqDTO);
    Object updateAllTaskNameAndTime(ProjectUpdateReqDTO updateReqDTO);
    int batchUpdateAllTaskNameAndTime(Map updateReqDTO);
}
