/*
 * Declares the report operations offered to callers: resolving query-page data for a work item or
 * a related report, listing backlog items by report code, navigating report data, and querying
 * tasks. Every operation except one queryTaskV2 overload takes the acting AuthoredUser as an
 * argument rather than reading it from a shared context.
 */
package com.drarenor.athena.atmc.report.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.report.entity.NavigateGrapeReportDataDTO;
import com.drarenor.athena.atmc.report.entity.NavigateReportDataDTO;
import com.drarenor.athena.atmc.report.entity.QueryTaskRequestDTO;
import com.drarenor.athena.atmc.report.entity.QueryTaskResponseDTO;
import com.drarenor.athena.atmc.report.entity.RelativeReportConditionReqDTO;

import java.util.List;
import java.util.Map;

public interface ReportService {
    Map resolveReportQueryPageData(
            AuthoredUser authoredUser, Long workitemId, Integer type,String locale);
    Map resolveRelativeReportQueryPageData(
            AuthoredUser authoredUser, RelativeReportConditionReqDTO relativeReportConditionReqDTO);

    List<BacklogBO> selectWorkitemByReportCode(AuthoredUser authoredUser, String reportCode, Integer taskType);

    Map navigateReportdata(AuthoredUser authoredUser, NavigateReportDataDTO navigateReportDataDTO);

    List<Map<String, Object>> navigateGrapeReportData(AuthoredUser authoredUser, NavigateGrapeReportDataDTO navigateGrapeReportDataDTO);

    public List<QueryTaskResponseDTO> queryTaskV2(AuthoredUser authoredUser, QueryTaskRequestDTO queryTaskRequestDTO);

    /**
     * This overload takes a ready-made condition map and a filterParam flag instead of a request
     * DTO, and puts the user last.
     */
    public List<QueryTaskResponseDTO> queryTaskV2(Map<String,Object> conditions, Boolean filterParam , AuthoredUser authoredUser);
    /**
     * Turns a task query request into a plain parameter map for the current user.
     */
    Map<String, Object> assembleQueryTaskParam(AuthoredUser authoredUser, QueryTaskRequestDTO queryTaskRequestDTO);

    public List<QueryTaskResponseDTO> queryTaskAccurate(AuthoredUser authoredUser, QueryTaskRequestDTO queryTaskRequestDTO);
}
