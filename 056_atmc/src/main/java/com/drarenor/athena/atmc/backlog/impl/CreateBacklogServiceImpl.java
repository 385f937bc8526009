/*
 * Builds one backlog row from a process task, an activity definition, a BPM step and a work item,
 * then inserts it. The public entry delegates to createMainBacklog. createMainBacklog assigns a
 * snowflake id, picks a display name from the step data, resolves the performer's display name
 * through the user service, sets fixed defaults, and decides tenant and performer fields from the
 * target tenant and detect flag. createSubBacklog fills a BacklogItem the same way and links it to
 * an existing main backlog's id.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.SnowflakeIdWorker;
import com.drarenor.athena.atmc.backlog.CreateBacklogService;
import com.drarenor.athena.atmc.bpm.process.impl.BpmProcessProjectServiceImpl;
import com.drarenor.athena.atmc.common.domain.ActivityDefine;
import com.drarenor.athena.atmc.common.domain.BpmActivityStep;
import com.drarenor.athena.atmc.core.meta.constants.GlobalConstant;
import com.drarenor.athena.atmc.dao.BacklogItemMapper;
import com.drarenor.athena.atmc.domain.BacklogItem;
import com.drarenor.athena.atmc.http.domain.Activity;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.iam.UserService;
import com.drarenor.athena.atmc.http.restful.iam.model.UserDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CreateBacklogServiceImpl implements CreateBacklogService {

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private UserService userService;

    @Autowired
    private BacklogItemMapper backlogItemMapper;

    /**
     * Used only to extract a task name from a BPM step's data.
     */
    @Autowired
    private BpmProcessProjectServiceImpl processProjectService;

    @Override
    public Backlog createBackLogByBpmWorkitem(
            AuthoredUser user, Task task, ActivityDefine activityDefine, Long bpmActivityId, Activity activity,
            BpmActivityStep bpmActivityStep, BpmActivityWorkitem workitem, String approvalState,
            String targetTenantId, String sourceTenantName, int isExternal,
            boolean isDetect) {

        // Returns the inserted entity itself, with its generated id already set.
        Backlog mainBacklog = createMainBacklog(user, task, activityDefine, bpmActivityId, activity, bpmActivityStep, workitem, approvalState,
                targetTenantId, sourceTenantName, isExternal, isDetect);
        return mainBacklog;
    }

    private Backlog createMainBacklog(
            AuthoredUser user, Task task, ActivityDefine activityDefine, Long bpmActivityId, Activity activity,
            BpmActivityStep bpmActivityStep, BpmActivityWorkitem workitem, String approvalState, String targetTenantId,
            String sourceTenantName, int isExternal, boolean isDetect) {
        if (approvalState == null) {
            // A null approval state is stored as an empty string.
            approvalState = "";
        }
        Backlog backlog = new Backlog();

        backlog.setId(SnowflakeIdWorker.getInstance().newId());
        // The task name parsed from the step data wins. When it is null or empty, the TM activity
        // name is used, which is also always the content.
        String taskName = processProjectService.getTaskName(bpmActivityStep.getData());
        if(StringUtils.isNotEmpty(taskName)){
            backlog.setName(taskName);
        }else{
            backlog.setName(activityDefine.getTmActivityName());
        }
        backlog.setTaskId(task.getId());// 第一层为流程实例
        backlog.setActivityId(activity.getId());

        // When the user service finds the performer, the display name comes from the result.
        // Otherwise the raw performer id doubles as the name. The stored performer id is the work
        // item's in both branches.
        UserDTO userDTO = userService.query(workitem.getPerformerId());
        if(userDTO!=null){
            backlog.setPerformerName(userDTO.getName());
            backlog.setPerformerId(workitem.getPerformerId());
        }else{
            backlog.setPerformerName(workitem.getPerformerId());
            backlog.setPerformerId(workitem.getPerformerId());
        }

        backlog.setContent(activityDefine.getTmActivityName());
        backlog.setUri(null);
        backlog.setStartTime(activity.getStartTime());
        backlog.setEndTime(activity.getEndTime());
        backlog.setClosed(false);// 是否关闭
        backlog.setType(1);// 待办类型（1：任务、2：审批、3：检测、 6：公告、7：日程。审批的查询语句时会用到type，不能修改）
        backlog.setImportance(0);// 重要程度，1重要紧急，2重要不紧急，3不重要紧急，4不重要不紧急，0未定义
        backlog.setImportanceSource(null);
        // Starts as the task's tenant and may be replaced by the target tenant just below.
        backlog.setTenantId(task.getTenantId());
        backlog.setBpmActivityId(bpmActivityId);
        backlog.setBpmActivityStepId(bpmActivityStep.getId());
        backlog.setReassignFromId(GlobalConstant.EMPTY_PRIMARY_KEY);
        backlog.setApprovalState(approvalState);
        //不是会发起人跨组织检测才记录这些
        if (!isDetect && StringUtils.isNotEmpty(targetTenantId)) {
            backlog.setTenantId(targetTenantId);
            backlog.setSourceTenantId(task.getTenantId());
            backlog.setSourceTenantName(sourceTenantName);
        }
        backlog.setIsExternal(isExternal);
        if(isDetect){
            // Detect backlogs overwrite the performer id with the target tenant id, while
            // performerName keeps the value resolved above.
            backlog.setPerformerId(targetTenantId);
        }
        backlog.setEngineType(task.getEngineType());
        backlogMapper.insert(backlog);
        return backlog;
    }

    /**
     * Differs from createMainBacklog in three ways: a found user's id comes from the user service
     * result, type is again 1, and there is no tenant or detect branching.
     */
    private BacklogItem createSubBacklog(
            AuthoredUser user, Task task, ActivityDefine activityDefine, Long bpmActivityId, Activity activity,
            BpmActivityStep bpmActivityStep, BpmActivityWorkitem workitem, String approvalState, Backlog mainBacklog,
            List<String> relatedUsers,int isExternal,boolean isCreateTeam) {
        if (approvalState == null) {
            approvalState = "";
        }
        BacklogItem backlogItem = new BacklogItem();
        backlogItem.setId(SnowflakeIdWorker.getInstance().newId());
        String taskName = processProjectService.getTaskName(bpmActivityStep.getData());
        if(StringUtils.isNotEmpty(taskName)){
            backlogItem.setName(taskName);
        }else{
            backlogItem.setName(activityDefine.getTmActivityName());
        }
        backlogItem.setTaskId(task.getId());// 第一层为流程实例
        backlogItem.setActivityId(activity.getId());
        UserDTO userDTO = userService.query(workitem.getPerformerId());
        if(userDTO!=null){
            backlogItem.setPerformerName(userDTO.getName());
            backlogItem.setPerformerId(userDTO.getId());
        }else{
            backlogItem.setPerformerName(workitem.getPerformerId());
            backlogItem.setPerformerId(workitem.getPerformerId());
        }
        backlogItem.setContent(activityDefine.getTmActivityName());
        backlogItem.setUri(null);
        backlogItem.setStartTime(activity.getStartTime());
        backlogItem.setEndTime(activity.getEndTime());
        backlogItem.setClosed(false);// 是否关闭
        backlogItem.setType(1);// 待办类型（1：任务、2：审批）
        backlogItem.setImportance(0);// 重要程度，1重要紧急，2重要不紧急，3不重要紧急，4不重要不紧急，0未定义
        backlogItem.setImportanceSource(null);
        backlogItem.setTenantId(task.getTenantId());
        backlogItem.setBpmActivityId(bpmActivityId);
        backlogItem.setBpmActivityStepId(bpmActivityStep.getId());
        backlogItem.setReassignFromId(GlobalConstant.EMPTY_PRIMARY_KEY);
        backlogItem.setApprovalState(approvalState);
        // mainBacklog must already carry its id. createMainBacklog sets the id before inserting,
        // so its return value qualifies.
        Long backlogId = mainBacklog.getId();
        backlogItem.setBacklogId(backlogId);
        backlogItemMapper.insert(backlogItem);
        return backlogItem;
    }

}
