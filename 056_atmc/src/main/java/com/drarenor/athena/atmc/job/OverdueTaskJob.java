/*
 * Runs as a Quartz job that handles a backlog past its deadline by adding overdue workitems to its
 * BPM activity step. It reads the backlog id and a serialized user from job data. If the backlog
 * is missing or closed, it deletes its own key in the create-task group. Otherwise it updates the
 * task's modify date, sets the user in the auth context and loads the step's open non-overdue
 * workitems. It inserts an overdue copy for each one, assigned to the person in charge or that
 * person's direct superior. Assistants of the first old workitem are then re-added to the step or
 * saved with the last overdue workitem as overdue data.
 */
package com.drarenor.athena.atmc.job;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.common.dao.BpmActivityWorkitemMapper;
import com.drarenor.athena.atmc.common.dao.TaskMapper;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.datasource.domain.OverduePlanType;
import com.drarenor.athena.atmc.datasource.service.BpmDataSourceService;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.eoc.EocService;
import com.drarenor.athena.atmc.http.restful.eoc.model.EocDirectEmployeeDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmUserResponseDto;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.quartz.QuartzJobBean;
import org.springframework.stereotype.Component;

@Component
public class OverdueTaskJob extends QuartzJobBean {

    private static final Logger log = LoggerFactory.getLogger(OverdueTaskJob.class);

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private TaskMapper taskMapper;
    @Autowired
    BpmActivityWorkitemMapper bpmActivityWorkitemMapper ;
    @Autowired
    EocService eocService;

    @Autowired
    BpmDataSourceService bpmDataSourceService;

    @Override
    protected void executeInternal(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            doJob(jobExecutionContext);
        }catch (Exception ex){
            log.warn("[OverdueTaskJob] {}",ex);
        }
    }

    private void doJob(JobExecutionContext jobExecutionContext) throws SchedulerException {
        log.info("【逾时任务定时器开始】：{}", jobExecutionContext);
        // Clears any auth context left from earlier work before this job's user is set below.
        AppAuthContextHolder.clearContext();
        JobDetail detail = jobExecutionContext.getJobDetail();
        Long id = detail.getJobDataMap().getLong("id");
        Backlog originalBacklog = backlogMapper.selectByIdAndNotClosed(id);
        if(originalBacklog == null){
            // The key name is the backlog id under the group constant shared with
            // OverdueMessageJob.
            jobExecutionContext.getScheduler().deleteJob(new JobKey(id.toString(),OverdueMessageJob.BACKLOG_OVERDUE_CREATE_TASK_GROUP));
            return;
        }
        Task task = taskMapper.selectById(originalBacklog.getTaskId());
        // 修改task ,活动指派人,责任人上用
        taskMapper.updateModifyDate(task.getId());
        AuthoredUser authoredUser = JsonUtils.jsonToObject(detail.getJobDataMap().getString("authoreduser"), AuthoredUser.class);
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        //查询旧流程活动层的流程工作任务
        QueryWrapper<BpmActivityWorkitem> queryWrapper = new QueryWrapper<>();
        // Selects open workitems of the backlog's step with group_id 0, state below 3 and no
        // closed time. Existing overdue items are excluded so they are not copied again.
        queryWrapper.eq("activity_step_id", originalBacklog.getBpmActivityStepId())
                    .eq("group_id", 0L)
                    .ne("type", GlobalConstant.OVERDUE_BACKLOG_TYPE)
                    .lt("state", 3)
                    .isNull("closed_time");
        List<BpmActivityWorkitem> oldList = bpmActivityWorkitemMapper.selectList(queryWrapper);

        BpmActivityWorkitem overdueWorkitem = null;
        List<TmUserResponseDto> assistUsers = null;
        boolean isChargeInPerson = false;
        if(CollectionUtils.isNotEmpty(oldList)) {
            // Only the first old workitem's assistants are read, and they apply to the whole step.
            BpmActivityWorkitem workitem = oldList.get(0);
            assistUsers = bpmDataSourceService.getAssistantList(workitem.getId(), authoredUser);
            // True when the person in charge is also an assistant. Every overdue item then goes to
            // that person's direct superior.
            isChargeInPerson = CollectionUtils.isNotEmpty(assistUsers) && assistUsers.stream().filter(c-> Objects.equals(c.getUserId(), task.getPersonInCharge())).findFirst().isPresent();
        }
        //协加人员和指派人员重复,创建的代办，取自己的直属上级，没有直属上级，则不创建逾时代办
        for (BpmActivityWorkitem workitem : oldList) {
            // Each overdue item gets a new snowflake id, a 32-character lowercase workitemId from
            // a dashless UUID and a link to its old item. It defaults to the person in charge.
            BpmActivityWorkitem wi = BpmActivityWorkitem.builder()
                    .id(SnowflakeIdWorker.getInstance().newId())
                    .activityStepId(originalBacklog.getBpmActivityStepId())
                    .createTime(LocalDateTime.now())
                    .performerId(task.getPersonInCharge())
                    .performerName(task.getPersonInChargeName())
                    .workitemId(UUID.randomUUID().toString().replace("-", "").toLowerCase())
                    .performerType(0)
                    .state(0)
                    .type(GlobalConstant.OVERDUE_BACKLOG_TYPE)
                    .overdueWorkitemId(workitem.getId())
                    .targetTenantId(task.getTenantId())
                    .build();
            // Redirects to the direct superior when the old item's performer is the person in
            // charge or that person is an assistant.
            if (Objects.equals(workitem.getPerformerId(), task.getPersonInCharge()) || isChargeInPerson) {
                EocDirectEmployeeDTO eocDirectEmployeeDTO = eocService.getDirectorEmployeeByUserId(task.getPersonInCharge());
                if (eocDirectEmployeeDTO == null) {
                    // With no superior found, the loop stops. Items inserted earlier stay, and
                    // this and later old items get none. For example, with old items A, B and C
                    // where only B is performed by the person in charge, A is inserted and C is
                    // skipped.
                    break;
                }
                wi.setPerformerId(eocDirectEmployeeDTO.getUserId());
                wi.setPerformerName(eocDirectEmployeeDTO.getUserName());
            }
            bpmActivityWorkitemMapper.insert(wi);
            // Keeps the last inserted item, which is the one the assistant data below refers to.
            overdueWorkitem = wi;
        }
        // Assistant handling runs only when old items existed and the first one had assistants.
        if (CollectionUtils.isNotEmpty(oldList) && CollectionUtils.isNotEmpty(assistUsers)) {
            BpmActivityWorkitem workitem = oldList.get(0);
            String assistJSONString = JsonUtils.objectToString(assistUsers);
            if (overdueWorkitem == null) {
                // With no overdue item created, the assistants are added back to the original
                // step.
                bpmDataSourceService.addAssistant(workitem.getActivityStepId(), assistJSONString, authoredUser);
            } else {
                // Builds {"atmc_data":[{plan_type, performer_id, performer_name, assistant, id,
                // message}]} for the last overdue item, with an empty message.
                JSONObject data = new JSONObject();
                data.put("plan_type", OverduePlanType.ASSISTANT.getCode());
                data.put("performer_id", overdueWorkitem.getPerformerId());
                data.put("performer_name", overdueWorkitem.getPerformerName());
                // Round-trips the assistant list through a JSON string to turn the DTOs into a
                // JSONArray.
                data.put("assistant", JsonUtils.jsonToObject(assistJSONString, JSONArray.class));
                data.put("id", overdueWorkitem.getId());
                data.put("message", "");
                JSONArray jsonArray = new JSONArray();
                jsonArray.add(data);
                JSONObject atmc_data = new JSONObject();
                atmc_data.put("atmc_data", jsonArray);
                bpmDataSourceService.saveOverdueTaskDataSource(atmc_data, authoredUser, "逾時自動處理");
            }
        }

    }

}
