/*
 * Builds task cards from locally stored PTM backlog rows and answers calendar queries over BPM
 * backlog rows. List queries filter ptm_backlog by tenant, performers, closed flag and hide flag.
 * They then drop the ids the parent service reports as closed in PTM and pass the rest to
 * translateTaskCards. That method converts each row and adds its read count and project code.
 * getBacklogCardById tries a BPM backlog first and falls back to a PTM row. The calendar methods
 * pass the current time, formatted by nowTime, to the BPM backlog mapper.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.dao.ptm.PtmProjectCardMapper;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.BacklogMapper;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;
import com.drarenor.athena.atmc.ptm.service.PtmTransformService;
import com.drarenor.athena.atmc.task.service.TaskQueryService;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * TodoBacklogQueryService中待办列表、部门待办、待办卡与行事历用到的部分：PTM待办转为任务卡，行事历中用户的BPM待办
 */
@Service
public class TodoBacklogQueryServiceImpl {

    @Autowired
    private BacklogMapper backlogMapper;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @Autowired
    private PtmProjectCardMapper ptmProjectCardMapper;

    @Autowired
    private PtmTransformService ptmTransformService;

    @Autowired
    private BpmTodoBacklogQueryService bpmTodoBacklogQueryService;

    @Autowired
    private TaskQueryService taskQueryService;

    @Autowired
    private TodoBacklogQueryParentService todoBacklogQueryParentService;

    /**
     * 用户在租户下未结案、未隐藏的PTM待办（本地ptm_backlog，PTM已结案的除外）
     */
    public List<TaskCardDTO> getBacklogListByTenantIdAndUserIdAndCode(AuthoredUser user, String clientId, boolean booleanValue) {
        // clientId and the boolean argument are ignored, and the user is the only performer
        // queried.
        return getOpenTaskCards(user.getTenantId(), Collections.singletonList(user.getUserId()));
    }

    /**
     * 所主管部门员工（本人除外）的PTM待办，非本人的卡
     */
    public List<TaskCardDTO> getBacklogListInDepart(AuthoredUser user) {
        return getEmpTaskCards(taskQueryService.getDepartUserIds(user), user);
    }

    /**
     * 已选员工（本人除外）的PTM待办，非本人的卡
     */
    public List<TaskCardDTO> selectDepartEmpBacklog(List<PersonnelStructureDTO> personnelStructures, AuthoredUser user) {
        return getEmpTaskCards(todoBacklogQueryParentService.getSelectedEmpUserIds(personnelStructures, user), user);
    }

    private List<TaskCardDTO> getEmpTaskCards(List<String> userIds, AuthoredUser user) {
        List<TaskCardDTO> taskCards = getOpenTaskCards(user.getTenantId(), userIds);
        // Cards for other staff are forced to non-owner after translation, whatever the
        // translation set.
        taskCards.forEach(taskCard -> taskCard.setIsOwner(false));
        return taskCards;
    }

    private List<TaskCardDTO> getOpenTaskCards(String tenantId, List<String> userIds) {
        // With no performers, no query is run and an empty list is returned.
        if (userIds.isEmpty()) {
            return new ArrayList<>();
        }
        // A row counts as visible when hide is null or any value other than 1. The nested and
        // wraps the OR in its own brackets, so the tenant, performer and closed conditions apply
        // to both branches.
        List<PtmBacklog> backlogList = ptmBacklogMapper.selectList(Wrappers.<PtmBacklog>lambdaQuery().eq(PtmBacklog::getTenantId, tenantId)
                .in(PtmBacklog::getPerformerId, userIds).eq(PtmBacklog::getClosed, false)
                .and(hide -> hide.isNull(PtmBacklog::getHide).or().ne(PtmBacklog::getHide, 1)));
        if (CollectionUtils.isEmpty(backlogList)) {
            return new ArrayList<>();
        }
        // Rows still open locally may already be closed in PTM. Their backlog ids are collected
        // here and filtered out below.
        Set<Long> closedIds = todoBacklogQueryParentService.selectPtmClosedBacklogIds(backlogList);
        return translateTaskCards(backlogList.stream().filter(backlog -> !closedIds.contains(backlog.getBacklogId())).collect(Collectors.toList()));
    }

    /**
     * PTM待办转为任务卡（由本地ptm_backlog），是否本人的待办取自传入的待办
     */
    public List<TaskCardDTO> getBacklogList(Object object, String clientId, boolean booleanValue, List<BacklogBO> backlogList) {
        if (CollectionUtils.isEmpty(backlogList)) {
            return new ArrayList<>();
        }
        Map<Long, Boolean> owners = new HashMap<>();
        // putIfAbsent keeps the first owner flag when an id repeats. The key set then gives each
        // id once for the batch select.
        backlogList.forEach(backlog -> owners.putIfAbsent(backlog.getId(), backlog.getIsOwner()));
        // Only ids that have a ptm_backlog row produce a card.
        List<TaskCardDTO> taskCards = translateTaskCards(ptmBacklogMapper.selectBatchIds(owners.keySet()));
        // The owner flag is matched back through the card's backlog id. A card whose id is not a
        // key gets null.
        taskCards.forEach(taskCard -> taskCard.setIsOwner(owners.get(taskCard.getBacklogId())));
        return taskCards;
    }

    /**
     * 待办卡上没有显示业务关键值之处，分组列表不取业务关键值
     */
    public void setBacklogQueryResultSet(List<BacklogBO> backlogList) {
    }

    /**
     * 部门待办分组中的PTM待办转为任务卡，是否本人的待办取自传入的待办
     */
    public List<TaskCardDTO> dealBacklogDepartCard(List<BacklogBO> backlogList) {
        // The false argument has no effect, because owner flags come from the rows.
        return getBacklogList(null, null, false, backlogList);
    }

    /**
     * 推送给客户端的一张待办卡：BPM工作项的卡，否则本地ptm_backlog中的PTM待办的卡；皆无为null
     */
    public TaskCardDTO getBacklogCardById(Long id) {
        BacklogBO backlog = backlogMapper.selectBacklogForCard(id);
        if (backlog != null) {
            // A BPM row found by this id wins. It is marked as owned and built by the BPM
            // converter, which returns one card per row, so get(0) is present.
            backlog.setIsOwner(true);
            return bpmTodoBacklogQueryService.getBacklogList(null, null, true, Collections.singletonList(backlog)).get(0);
        }
        PtmBacklog ptmBacklog = ptmBacklogMapper.selectById(id);
        // Otherwise the same id is looked up in ptm_backlog. A missing row, or one the translation
        // drops, gives null.
        return ptmBacklog == null ? null : translateTaskCards(Collections.singletonList(ptmBacklog)).stream().findFirst().orElse(null);
    }

    /**
     * 以推送给客户端的任务卡(translateBacklogForMQTT)列出，带阅读数与项目卡的项目定义(tmTaskId)
     */
    private List<TaskCardDTO> translateTaskCards(List<PtmBacklog> backlogList) {
        // Distinct non-null project card ids are collected so the cards are read in one batch. The
        // read is skipped when there are none.
        Set<Long> projectCardIds = backlogList.stream().map(PtmBacklog::getProjectCardId).filter(Objects::nonNull).collect(Collectors.toSet());
        // Cards without a project code are left out, so toMap never receives a null value.
        // Backlogs tied to those cards, or to no card, get a null tmTaskId.
        Map<Long, String> projectCodes = projectCardIds.isEmpty() ? new HashMap<>() : ptmProjectCardMapper.selectBatchIds(projectCardIds).stream()
                .filter(card -> card.getProjectCode() != null).collect(Collectors.toMap(PtmProjectCard::getId, PtmProjectCard::getProjectCode));
        return backlogList.stream().map(backlog -> {
            TaskCardDTO taskCard = ptmTransformService.translateBacklogForMQTT(backlog);
            // A null from translateBacklogForMQTT skips the extra fields, and the filter below
            // removes that entry.
            if (taskCard != null) {
                taskCard.setReadCount(backlog.getReadCount());
                taskCard.setTmTaskId(projectCodes.get(backlog.getProjectCardId()));
            }
            return taskCard;
        }).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * 用户期间内的BPM待办
     */
    public List<BacklogBO> selectAllBacklogByAndUserIdList(String tenantId, List<String> userIdList, String startTime, String endTime, Boolean completed) {
        // Passes the current time as reference together with the period and the completed flag.
        return backlogMapper.selectNormalBacklogByTime(userIdList, tenantId, nowTime(), startTime, endTime, completed);
    }

    /**
     * 用户期间内未排入团队行事历的BPM待办
     */
    public List<BacklogBO> queryUserNotCalendarWorkItemList(String tenantId, ArrayList<String> userIdList, String startTime, String endTime, Boolean completed) {
        return backlogMapper.selectAllNotCalendarBacklogByAndUserIdList(userIdList, tenantId, nowTime(), startTime, endTime, completed);
    }

    /**
     * 团队行事历中成员（空为全体成员）的BPM待办
     */
    public List<BacklogBO> queryUserCalendarWorkItemList(String tenantId, Long teamId, ArrayList<String> userIdList, String startTime, String endTime,
                                                         Boolean completed) {
        // teamId narrows the read to one team's calendar. The other arguments match the two
        // methods above.
        return backlogMapper.selectTeamCalendarBacklog(userIdList, tenantId, teamId, nowTime(), startTime, endTime, completed);
    }

    private static String nowTime() {
        // Uses the same text form as the BPM open-backlog query.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());
    }
}
