/*
 * Turns open BPM backlog rows into task cards for the current user, for the staff of departments
 * the user manages, or for chosen staff. Every list query passes through getOpenBacklogList. It
 * reads the rows not yet closed as of the current time, sets the owner flag on each row and hands
 * them to getBacklogList. getBacklogList copies fields onto a new card, computes the overdue flag
 * and grants app permission. Cards for the user are marked as owned and cards for others are not.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.drarenor.athena.atmc.task.service.TaskQueryService;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * BpmTodoBacklogQueryService中待办列表、部门待办与行事历用到的部分：BPM待办（工作项）转为任务卡
 */
@Service
public class BpmTodoBacklogQueryServiceImpl {

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private TaskQueryService taskQueryService;

    @Autowired
    private TodoBacklogQueryParentService todoBacklogQueryParentService;

    /**
     * 用户在租户下未结束的BPM待办
     */
    public List<TaskCardDTO> getBacklogListByTenantIdAndUserIdAndCode(AuthoredUser user, String clientId, boolean booleanValue) {
        // clientId and the boolean argument are ignored, and the user's own rows are always marked
        // as owner.
        return getOpenBacklogList(Collections.singletonList(user.getUserId()), user.getTenantId(), true);
    }

    /**
     * 所主管部门员工（本人除外）未结束的BPM待办
     */
    public List<TaskCardDTO> getBacklogListInDepart(AuthoredUser user) {
        // Staff ids come from TaskQueryService and then follow the same path as selected staff.
        return getEmpBacklogList(taskQueryService.getDepartUserIds(user), user);
    }

    /**
     * 已选员工（本人除外）未结束的BPM待办
     */
    public List<TaskCardDTO> selectDepartEmpBacklog(List<PersonnelStructureDTO> personnelStructures, AuthoredUser user) {
        return getEmpBacklogList(todoBacklogQueryParentService.getSelectedEmpUserIds(personnelStructures, user), user);
    }

    private List<TaskCardDTO> getEmpBacklogList(List<String> userIds, AuthoredUser user) {
        // An empty id list returns an empty list without running a query.
        return userIds.isEmpty() ? new ArrayList<>() : getOpenBacklogList(userIds, user.getTenantId(), false);
    }

    private List<TaskCardDTO> getOpenBacklogList(List<String> userIds, String tenantId, boolean isOwner) {
        // The current time is passed to the query as text in year-month-day hour:minute:second
        // form.
        String nowTime = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());
        List<BacklogBO> backlogList = backlogMapper.selectByNotClosedAndUserId(userIds, tenantId, nowTime);
        // The flag is set on the rows before conversion, because getBacklogList copies ownership
        // from each row and ignores its own boolean argument.
        backlogList.forEach(backlog -> backlog.setIsOwner(isOwner));
        return getBacklogList(null, null, isOwner, backlogList);
    }

    /**
     * 待办转为任务卡：BPM卡不经CAC校验(hasAppPermission为true)，计划结束时间已过为逾期
     */
    public List<TaskCardDTO> getBacklogList(Object object, String clientId, boolean booleanValue, List<BacklogBO> backlogList) {
        // One timestamp is taken before the loop, so every card in a call is judged against the
        // same instant.
        LocalDateTime now = LocalDateTime.now();
        return backlogList.stream().map(backlog -> {
            TaskCardDTO taskCard = new TaskCardDTO();
            taskCard.setBacklogId(backlog.getId());
            taskCard.setTmTaskId(backlog.getTmTaskId());
            taskCard.setTmActivityId(backlog.getTmActivityId());
            taskCard.setWithName(backlog.getName());
            taskCard.setTmActivityWithName(backlog.getTmActivityName());
            taskCard.setTenantId(backlog.getTenantId());
            taskCard.setOwnerUserId(backlog.getOwnerUserId());
            taskCard.setIsOwner(backlog.getIsOwner());
            taskCard.setStartTime(backlog.getStartTime());
            // Create time is filled from the start time.
            taskCard.setCreateTime(backlog.getStartTime());
            taskCard.setEndTime(backlog.getEndTime());
            // A card is overdue only when an end time exists and now is strictly after it. A null
            // end time is never overdue.
            taskCard.setOverdue(backlog.getEndTime() != null && now.isAfter(backlog.getEndTime()));
            taskCard.setReadCount(backlog.getReadCount());
            taskCard.setHasAppPermission(true);
            return taskCard;
        }).collect(Collectors.toList());
    }

    /**
     * 待办卡上没有显示业务关键值之处，分组列表不取业务关键值
     */
    public void setBacklogQueryResultSet(List<BacklogBO> backlogList) {
    }

    /**
     * 部门待办分组中的BPM待办转为任务卡
     */
    public List<TaskCardDTO> dealBacklogDepartCard(List<BacklogBO> backlogList) {
        // Ownership still comes from each row's flag, as it does in getBacklogList.
        return getBacklogList(null, null, false, backlogList);
    }
}
