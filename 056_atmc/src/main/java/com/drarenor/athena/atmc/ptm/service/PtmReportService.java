/*
 * Contract for report reads: project or backlog detail by backlog id, a project card by id, a
 * project report list, and task activity data.
 */
package com.drarenor.athena.atmc.ptm.service;

import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectReportItemDTO;

import java.util.List;
import java.util.Map;

/**
 * PtmReportService
 */
public interface PtmReportService {
    Map getProjectByBacklog(Long backlogId);
    Map getBacklogDetailForReport(Long backlogId);
    Map getProjectCardById(Long projectCardId);
    List<PtmProjectReportItemDTO> queryProjectReport(Map<String, Object> param);
    Map getTaskActivityData(Map<String, Object> param);
}
