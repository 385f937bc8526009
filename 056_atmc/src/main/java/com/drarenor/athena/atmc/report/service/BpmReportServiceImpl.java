/*
 * Supplies the BPM-side lookups that the parent report service calls: task detail, project detail
 * and task queries keyed by work item or project id. Each detail lookup queries the local mappers
 * first and falls back to PtmReportService only when they return null, so local data wins over PTM
 * data. Results that are found are then normalized through ReportUtils.
 */
package com.drarenor.athena.atmc.report.service;

import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmReportDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.ptm.service.PtmReportService;
import com.drarenor.athena.atmc.report.toolkit.ReportUtils;
import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BpmReportServiceImpl extends ReportParentServiceImpl {
    private static final Logger log = LoggerFactory.getLogger(BpmReportServiceImpl.class);


    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private PtmReportService ptmReportService;
    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    private BpmActivityWorkitemMapper bpmActivityWorkitemMapper;

    @Override
    protected Map getTaskDetailByWorkItemId(Long workItemId) {
        //------------------------------------------------------------------现在的时间
        LocalDateTime calc_date = LocalDateTime.now();
        // The backlog query receives the current moment as a formatted string, so its result can
        // depend on when the call is made, not only on the work item id.
        DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        String nowTime = df.format(calc_date);
        //------------------------------------------------------------------现在的时间
        Map taskDetail = backlogMapper.getBacklogDetailForReport(workItemId,nowTime);
        // Only a null result triggers the PTM fallback; an empty map from the local query is kept
        // as it is.
        if(taskDetail == null  ) {
            // 获取ptm任务信息
            taskDetail = ptmReportService.getBacklogDetailForReport(workItemId);
        }
        // Normalization is skipped for null or empty maps, so this method may return null when
        // neither source has the work item.
        if(MapUtils.isNotEmpty(taskDetail)) {
            // 处理taskDetail
            ReportUtils.regularTaskDetail(taskDetail);
        }
        return taskDetail;
    }

    @Override
    protected Map getProjectDetailByWorkItemId(Map taskDetail,TmReportDTO reportDTO) {
        // Project detail is fetched only when the report's params mapping asks for it; otherwise
        // an immutable empty map is returned, which callers must not modify.
        if(ReportUtils.needGetTaskDetail(reportDTO.getParamsMapping())) {
            // The task detail must carry its work item id as a Long under "id"; any other numeric
            // type fails this cast.
            Long workItemId = (Long) taskDetail.get("id");
            Map projectDetail = taskMapper.getTaskInfoByWorkItemId(workItemId);
            if(projectDetail == null) {
                //获取ptm项目信息
                projectDetail = ptmReportService.getProjectByBacklog(workItemId);
            }
            ReportUtils.regularProjectDetail(projectDetail);
            return projectDetail;
        }
        return Collections.emptyMap() ;
    }

    @Override
    protected Map getProjectDetailByProjectId(Long projectId) {
        // Looks the project up by its own id rather than by work item, and the PTM fallback uses
        // the project card lookup instead of the backlog one.
        Map projectDetail = taskMapper.getTaskInfoById(projectId);
        if(projectDetail == null) {
            //获取ptm项目信息
            projectDetail = ptmReportService.getProjectCardById(projectId);
        }
        ReportUtils.regularProjectDetail(projectDetail);
        return projectDetail;
    }

    @Override
    protected List<Map> queryByParam(Map<String, Object> paramMap) {
        return bpmActivityWorkitemMapper.queryTask(paramMap);
    }

    @Override
    protected Map getProjectByWorkItemId(Long workitemId) {
        // 根据待办id到project表中查找信息
        Map projectDetail = taskMapper.getTaskInfoByWorkItemId(workitemId);
        if(projectDetail == null) {
            // 没查找到到ptm接口查找
            projectDetail = ptmReportService.getProjectByBacklog(workitemId);
        }
        // A null or empty result becomes a new mutable HashMap instead of null, so callers can
        // read from it or add to it without a null check.
        if(MapUtils.isEmpty(projectDetail)) {
            return Maps.newHashMap();
        }
        // 处理projectDetail
        ReportUtils.regularProjectDetail(projectDetail);
        return projectDetail;
    }


}
