package com.drarenor.athena.atmc.ptm.service.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.http.restful.iam.RoleService;
import com.drarenor.athena.atmc.http.restful.iam.model.RoleDTO;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmWorkItemRecordBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;

import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * PtmTransformService中由PTM记录转换的部分
 */
@Service
public class PtmTransformServiceImpl {

    @Autowired
    private PtmService ptmService;

    @Autowired
    private RoleService roleService;

    /**
     * 用户的事项所属的待办id（提交时的ptmData）；PTM无此事项时为null
     */
    public Long getBacklogId(String userId, Long workItemId) {
        PtmWorkItemRecordBO workItemRecord = ptmService.getWorkItemRecord(workItemId);
        return workItemRecord == null ? null : workItemRecord.getBacklogId();
    }

    public PtmWorkItemRecordBO getPtmWorkItemRecord(Long workItemId) {
        return ptmService.getWorkItemRecord(workItemId);
    }

    /**
     * 事项所属的待办是否为合并待办
     */
    public boolean isMerge(Long workItemId) {
        Long backlogId = getBacklogId(null, workItemId);
        PtmBacklogRecordDTO backlogRecord = backlogId == null ? null : ptmService.getBacklogRecord(backlogId);
        return backlogRecord != null && Boolean.parseBoolean(backlogRecord.getMerge());
    }

    /**
     * 非处理人以超级管理员(superadmin)身份提交待办
     */
    public Boolean submitBySuperAdmin(Long backlogId, AuthoredUser user) {
        PtmBacklogRecordDTO backlogRecord = ptmService.getBacklogRecord(backlogId);
        if (backlogRecord == null || Objects.equals(backlogRecord.getPerformerId(), user.getUserId())) {
            return false;
        }
        return submitBySuperAdminWithRoleList(backlogId, user, roleService.queryUserRoles(user.getUserId()));
    }

    public Boolean submitBySuperAdminWithRoleList(Long backlogId, AuthoredUser user, List<RoleDTO> roleDTOS) {
        return roleDTOS != null && roleDTOS.stream().anyMatch(role -> "superadmin".equals(role.getId()));
    }

    /**
     * 推送给客户端的任务卡：PTM待办的名称、时间、处理人与签核状态；隐藏的待办不推送
     */
    public TaskCardDTO translateBacklogForMQTT(PtmBacklog ptmBacklog) {
        if (ptmBacklog == null || Objects.equals(ptmBacklog.getHide(), 1)) {
            return null;
        }
        TaskCardDTO taskCard = new TaskCardDTO();
        taskCard.setBacklogId(ptmBacklog.getBacklogId());
        taskCard.setTmActivityId(ptmBacklog.getTaskDefCode());
        taskCard.setWithName(ptmBacklog.getTaskWithName());
        taskCard.setTmActivityWithName(ptmBacklog.getTaskDefWithName());
        taskCard.setTenantId(ptmBacklog.getTenantId());
        taskCard.setTargetTenantId(ptmBacklog.getTargetTenantId());
        taskCard.setOwnerUserId(ptmBacklog.getPerformerId());
        taskCard.setIsOwner(true);
        taskCard.setStartTime(ptmBacklog.getCreateTime());
        taskCard.setCreateTime(ptmBacklog.getCreateTime());
        taskCard.setEndTime(ptmBacklog.getPlanEndTime());
        taskCard.setOverdue(ptmBacklog.getPlanEndTime() != null && LocalDateTime.now().isAfter(ptmBacklog.getPlanEndTime()));
        String approvalState = ptmBacklog.getApprovalState();
        taskCard.setApprovalStateCode(approvalState);
        taskCard.setReassign("reassign".equals(approvalState));
        taskCard.setAddTask("add-task".equals(approvalState));
        taskCard.setReexecute("reexecute".equals(approvalState));
        taskCard.setRecall("recall".equals(approvalState));
        return taskCard;
    }
}
