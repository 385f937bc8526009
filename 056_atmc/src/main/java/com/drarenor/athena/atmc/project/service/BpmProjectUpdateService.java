/*
 * Contract for updating all task names and times of a project, either singly by request or in
 * batch by map.
 */
package com.drarenor.athena.atmc.project.service;

import com.drarenor.athena.atmc.project.model.ProjectUpdateReqDTO;

import java.util.Map;

/**
 * BpmProjectUpdateService
 */
public interface BpmProjectUpdateService {
    Object updateAllTaskNameAndTime(ProjectUpdateReqDTO updateReqDTO);
    int batchUpdateAllTaskNameAndTime(Map updateReqDTO);
}
