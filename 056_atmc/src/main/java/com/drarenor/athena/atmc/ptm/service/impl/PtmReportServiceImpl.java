/*
 * Builds flat report maps for backlogs, projects and project cards by fetching records through
 * PtmService and copying selected fields under fixed string keys. For one path,
 * getProjectByBacklog, the backlog row comes from the local mapper instead of PtmService. Before
 * any lookup, getProjectByBacklog, getBacklogDetailForReport, getProjectCardById and
 * queryProjectReport check enablePTM, which needs a non-blank PTM URI in EnvProperties. When that
 * URI is blank, these methods return null, or an empty list for queryProjectReport, without
 * contacting the service. Several keys are shared across the maps, but their sources differ from
 * method to method.
 */
package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.http.env.EnvProperties;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmActivityRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectReportItemDTO;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmTaskReportItemDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmProjectRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmTaskRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.ptm.service.PtmReportService;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PtmReportServiceImpl implements PtmReportService {
    private static final Logger log = LoggerFactory.getLogger(PtmReportServiceImpl.class);

    @Autowired
    private EnvProperties                       envProperties;
    /**
     * Only getProjectByBacklog reads through this mapper; every other lookup in the class goes
     * through ptmService.
     */
    @Autowired
    private PtmBacklogMapper                    ptmBacklogMapper;
    @Autowired
    private PtmService                       ptmService;
    @Autowired
    private PtmProjectCardMapper                ptmProjectCardMapper;

    /**
     * Reads the backlog row from the local table, not from PtmService, then loads its project and
     * activity records remotely by the ids on that row. It returns null when PTM is disabled or no
     * row matches backlogId.
     */
    @Override
    public Map getProjectByBacklog(Long backlogId) {
        Map result = null;
        if (!enablePTM()) return result;
        //获取待办任务对象
        PtmBacklog ptmBacklog = ptmBacklogMapper.selectById(backlogId);
        if (ptmBacklog == null) return result;

        //获取项目对象
        PtmProjectRecordBO ptmProjectRecord = ptmService.getProjectRecord(ptmBacklog.getProjectId());
        //获取当前待办脚本的活动对象
        PtmActivityRecordDTO ptmActivityRecordDTO = ptmService.getActivityRecord(ptmBacklog.getActivityId());

        result = new HashMap<>();
        //获取待办id
        result.put("id", backlogId);
        // The tenant comes from the backlog row here, whereas getBacklogDetailForReport takes it
        // from the project record.
        result.put("tenantId", ptmBacklog.getTenantId());
        result.put("taskStartTime", ptmProjectRecord.getStartTime());
        result.put("taskEndTime", ptmProjectRecord.getEndTime());
        result.put("taskName", ptmProjectRecord.getProjectName());
        result.put("taskDueDateName", ptmProjectRecord.getDueDateName());
        result.put("taskDueDate", ptmProjectRecord.getDueDate());
        // Source ids are passed through as stored, unlike getBacklogDetailForReport, which turns
        // the comma-separated string into a JSON array text.
        result.put("taskSourceIds", ptmProjectRecord.getSourceIds());
        result.put("processSerialNumber", ptmProjectRecord.getProcessSerialNumber());
        result.put("taskSourceName", ptmProjectRecord.getSourceName());
        // taskTmTaskId and tmTaskId both carry the project definition code, so a caller reading
        // either key gets the same value.
        result.put("taskTmTaskId", ptmProjectRecord.getProjectDefCode());
        result.put("bpmActivityState", ptmActivityRecordDTO.getState());
        result.put("bpmActivityId", ptmActivityRecordDTO.getBpmActivityId());
        result.put("bpmSignReason", ptmActivityRecordDTO.getSignReason());
        result.put("tmTaskId", ptmProjectRecord.getProjectDefCode());
        result.put("personInCharge", ptmProjectRecord.getPersonInCharge());
        // Business unit and project data are serialized to JSON strings through JsonUtils rather
        // than stored as objects, so readers of businessUnit and bpmData must parse them.
        result.put("businessUnit", JsonUtils.objectToString(ptmProjectRecord.getBusinessUnit()));
        // The project card id is exposed as mainTaskId; getProjectCardById puts a fixed 0 under
        // this key.
        result.put("mainTaskId", ptmProjectRecord.getProjectCardId());
        result.put("bpmData", JsonUtils.objectToString(ptmProjectRecord.getData()));
        return result;
    }

    /**
     * Starts from the PTM backlog record and fans out to four lookups: the task, activity and work
     * item by the ids on the backlog, then the project by the task's project id. It returns null
     * when PTM is disabled or no backlog record is found.
     */
    @Override
    public Map getBacklogDetailForReport(Long backlogId) {
        Map result = null;
        if (!enablePTM()) return result;

        PtmBacklogRecordDTO backlogRecord = ptmService.getBacklogRecord(backlogId);
        if (backlogRecord == null) return result;
        //对应流程节点
        if (backlogRecord != null) {

            PtmTaskRecordBO ptmTaskRecord = ptmService.getTaskRecord(backlogRecord.getTaskId());
            PtmActivityRecordDTO ptmActivityRecord = ptmService.getActivityRecord(backlogRecord.getActivityId());
            PtmWorkItemRecordBO ptmWorkItemRecord = ptmService.getWorkItemRecord(backlogRecord.getWorkItemId());
            //获取项目对象
            PtmProjectRecordBO ptmProjectRecord = ptmService.getProjectRecord(ptmTaskRecord.getProjectId());

            result = new HashMap<>();
            //获取待办id
            result.put("id", backlogId);
            // endTime keeps the LocalDateTime, while backLogEndTime carries the same instant as a
            // Timestamp. Both are null when there is no plan end time.
            result.put("endTime", ptmTaskRecord.getPlanEndTime());
            result.put("backLogStartTime", ptmTaskRecord.getCreateTime());
            result.put("backLogEndTime", ptmTaskRecord.getPlanEndTime() == null ? null : Timestamp.valueOf(ptmTaskRecord.getPlanEndTime()));
            // readCount, tmShowFlow, importance, reassignTime, reassignPerformerName,
            // approvalState, overdueWorkitemId and commonPerformerId get fixed defaults, so these
            // keys are present even though no record supplies them.
            result.put("readCount",0l);
            //执行者id
            result.put("performerId", backlogRecord.getPerformerId());
            result.put("tenantId", ptmProjectRecord.getTenantId());
            //节点名称
            result.put("name", ptmTaskRecord.getTaskName());
            //节点编码
            result.put("tmActivityId", ptmTaskRecord.getTaskDefCode());
            result.put("tmShowFlow", false);
            result.put("taskStartTime", ptmProjectRecord.getStartTime());
            result.put("taskEndTime", ptmProjectRecord.getEndTime());
            result.put("taskName", ptmProjectRecord.getProjectName());
            result.put("taskDueDateName", ptmProjectRecord.getDueDateName());
            result.put("taskDueDate", ptmProjectRecord.getDueDate());
            //项目源单编号
            if(StringUtils.isNotBlank(ptmProjectRecord.getSourceIds())) {
                // Only a non-blank value produces this key, so it is absent from the map
                // otherwise. For example, "A1,B2" becomes the JSON text ["A1","B2"], and because
                // commons-lang split drops empty tokens, "A1,,B2" gives the same result.
                result.put("taskSourceIds",JsonUtils.objectToString(StringUtils.split(ptmProjectRecord.getSourceIds(), ",")));
            }
            //节点类型
            result.put("type", backlogRecord.getType());
            //重要性
            result.put("importance", null);
            //是否超时
            result.put("overdue", false);
            // These defaults report the task as not overdue. They are replaced only when the task
            // state is anything other than 3, a plan end time exists, and that time lies before
            // now.
            result.put("overdueMinutes", 0);
            if (ptmTaskRecord.getState() != 3 && ptmTaskRecord.getPlanEndTime() != null && ptmTaskRecord.getPlanEndTime().isBefore(LocalDateTime.now())) {
                result.put("overdue", true);
                // Duration.toMinutes truncates, so a plan end of 10:00 checked at 11:30:40 gives
                // 90. LocalDateTime.now() is read a second time here, so it can be slightly later
                // than the reading used in the check.
                result.put("overdueMinutes", Duration.between(ptmTaskRecord.getPlanEndTime(), LocalDateTime.now()).toMinutes());
            }
            //流水号
            result.put("processSerialNumber", ptmProjectRecord.getProcessSerialNumber());
            //来源单别
            result.put("taskSourceName", ptmProjectRecord.getSourceName());
            //任务卡编号
            result.put("taskTmTaskId", ptmProjectRecord.getProjectDefCode());

            //传入的bpm状态
            result.put("bpmActivityState", ptmTaskRecord.getState());
            // Under bpmActivityId this map stores the task record id, whereas getProjectByBacklog
            // stores the activity's BPM activity id; the activity record id goes to
            // bpmActivityStepId instead.
            result.put("bpmActivityId",ptmTaskRecord.getId());
            //退回理由
            result.put("bpmSignReason", ptmTaskRecord.getSignReason());
            //活动id
            result.put("bpmActivityStepId", ptmActivityRecord.getId());

            //流程模式
            result.put("tmPattern", ptmTaskRecord.getTaskDefPattern());
            result.put("tmCategory", ptmTaskRecord.getTaskDefCategory());
            //改派时间
            result.put("reassignTime", null);
            result.put("reassignPerformerName", null);
            //流程模型ID
            result.put("tmTaskId", ptmProjectRecord.getProjectDefCode());
            result.put("approvalState", null);

            //有异常
            result.put("exception", ptmTaskRecord.getHasException());
            //紧急度
            result.put("emergency", ptmProjectRecord.getEmergency());
            //是否关闭
            result.put("closed", backlogRecord.getClosed());
            result.put("overdueWorkitemId", 0l);
            //代理人
            result.put("proxyToken", ptmTaskRecord.getProxyToken());
            result.put("backlogId", backlogId);
            result.put("commonPerformerId", null);
            //执行者类型
            result.put("performerType", ptmWorkItemRecord.getPerformerType());
            //代理执行人id
            result.put("agentPerformerId", ptmWorkItemRecord.getAgentPerformerId());
            // Task data is serialized to a JSON string under the key data, not bpmData as in
            // getProjectByBacklog.
            result.put("data", JsonUtils.objectToString(ptmTaskRecord.getData()));
        }

        return result;
    }

    /**
     * Fetches the card through PtmService and maps a subset of the project keys. taskDueDateName
     * is null, mainTaskId is fixed at 0, and source ids are passed through unchanged. It returns
     * null when PTM is disabled or no card is found.
     */
    @Override
    public Map getProjectCardById(Long projectCardId) {
        Map result = null;
        if (!enablePTM()) return result;

        PtmProjectCardRecordDTO ptmProjectCardRecord = ptmService.getProjectCardRecord(projectCardId);
        if (ptmProjectCardRecord != null) {
            result = new HashMap<>();

            result.put("tenantId", ptmProjectCardRecord.getTenantId());
            result.put("taskStartTime", ptmProjectCardRecord.getStartTime());
            result.put("taskEndTime", ptmProjectCardRecord.getEndTime());
            result.put("taskName", ptmProjectCardRecord.getProjectName());
            result.put("taskDueDateName", null);
            result.put("taskSourceName", ptmProjectCardRecord.getSourceName());
            result.put("taskTmTaskId", ptmProjectCardRecord.getProjectDefCode());
            result.put("personInCharge", ptmProjectCardRecord.getPersonInCharge());
            result.put("tmTaskId", ptmProjectCardRecord.getProjectDefCode());
            result.put("businessUnit", JsonUtils.objectToString(ptmProjectCardRecord.getBusinessUnit()));
            result.put("mainTaskId", 0l);
            result.put("taskSourceIds", ptmProjectCardRecord.getSourceIds());

        }

        return result;
    }

    /**
     * Hands the filter map to PtmService as is. It returns an empty list when PTM is disabled and
     * otherwise whatever the service returns.
     */
    @Override
    public List<PtmProjectReportItemDTO> queryProjectReport(Map<String, Object> param) {
        List<PtmProjectReportItemDTO> result = new ArrayList<>();
        if (!enablePTM()) return result;

        result = ptmService.queryProjectReport(param);
        return result;
    }

    /**
     * Sends the parameters to the project task report query and returns a new HashMap; it does not
     * consult enablePTM before the call.
     */
    @Override
    public Map getTaskActivityData(Map<String, Object> param) {
        Map result = new HashMap<>();
        List<PtmTaskReportItemDTO> list = ptmService.queryProjectTaskReport(param);

        if (CollectionUtils.isNotEmpty(list)) {
            List activities = new ArrayList();
        }

        return result;
    }

    /**
     * PTM counts as enabled exactly when EnvProperties supplies a PTM URI that is not null, empty
     * or whitespace only.
     */
    private boolean enablePTM() {
        if (StringUtils.isNotBlank(envProperties.getPtmUri())) {
            return true;
        }
        return false;
    }
}
