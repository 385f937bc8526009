/*
 * Declares the calendar team operations: saving and checking teams, listing teams and members,
 * assigning, listing, deleting and handing over member work items, transferring, quitting or
 * disbanding a team, and choosing a default team. Every method except handoverWorkItemPerformer
 * and checkWorkItemInTeam takes the acting AuthoredUser first, so those two work from ids alone.
 */
package com.drarenor.athena.atmc.calendar.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.calendar.model.AdminSuccessorDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarPersonalTeamWorkitemReqDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamDTO;
import com.drarenor.athena.atmc.calendar.model.CalendarTeamMemberDTO;
import com.drarenor.athena.atmc.calendar.model.CheckRepeatTaskDTO;
import com.drarenor.athena.atmc.calendar.model.PageBaseResult;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.dao.calendar.entity.CalendarTeamMemberWorkItemDO;

import java.util.List;

public interface CalendarTeamService {

    public CalendarTeamDTO saveTeamMember(AuthoredUser authoredUser, CalendarTeamDTO calendarTeamDTO);

    public List<CalendarTeamDTO> queryAllTeam(AuthoredUser authoredUser, String searchKey, Boolean withMembers,Boolean myManage);

    public List<CalendarTeamDTO> queryAllTeamMember(AuthoredUser authoredUser);

    public Boolean checkTeamExistByName(AuthoredUser authoredUser, CalendarTeamDTO calendarTeamDTO);

    /**
     * Takes the DAO entity type directly, both as input and as the returned list, rather than a
     * model DTO.
     */
    public List<CalendarTeamMemberWorkItemDO> assignWorkItemToMember(AuthoredUser authoredUser, Long teamId, List<CalendarTeamMemberWorkItemDO>  calendarTeamMemberDTOs);

    public Integer deleteMemberWorkItem(AuthoredUser authoredUser, Long Id, String userId, Long workItemId);

    /**
     * The filter values type, completed and userOrder come in as raw strings, while preDay is a
     * Boolean.
     */
    public List<TaskCardDTO> getTeamMemberWorkItemList(AuthoredUser authoredUser, Long teamId,String userId,String type,String completed,  String userOrder, Boolean preDay);

    /**
     * Checks by user id and returns a primitive, unlike checkWorkItemInTeam, which checks by team
     * id and returns a boxed Boolean.
     */
    public boolean checkWorkItemExistInUserTeam(AuthoredUser authoredUser, String userId, Long workItemId);

    public CalendarTeamDTO saveAndCheckTeam(AuthoredUser authoredUser, CalendarTeamDTO calendarTeamDTO);

    /**
     * Both transferTeam and quitTeam take an AdminSuccessorDTO; only transferTeam returns the
     * resulting team.
     */
    public CalendarTeamDTO transferTeam(AuthoredUser authoredUser, Long teamId, AdminSuccessorDTO adminSuccessorDTO);

    public void quitTeam(AuthoredUser authoredUser, Long teamId, AdminSuccessorDTO adminSuccessorDTO);

    public void disbandTeam(AuthoredUser authoredUser, Long teamId);

    CheckRepeatTaskDTO checkRepeatTask(AuthoredUser authoredUser, CheckRepeatTaskDTO checkRepeatTaskDTO);

    void checkInTeam(AuthoredUser authoredUser, CalendarTeamMemberDTO calendarTeamMemberDTO);

    void setDefaultTeam(AuthoredUser authoredUser,Long teamId) ;

    void resetDefaultTeam(AuthoredUser authoredUser, Long teamId);
    /**

    移交指定的工作项的负责人
     */
    public void handoverWorkItemPerformer(List<Long> workItemIds, String fromUserId, String toUserId);

    List<CalendarTeamDTO> queryUserTeam(AuthoredUser authoredUser);

    List<CalendarTeamMemberDTO> queryMemberByTeamId(AuthoredUser authoredUser, Long teamId);

    /**
     * The request supplies the time range, completion flag, search key, user ids and paging, and
     * the answer comes back as a page of task cards.
     */
    PageBaseResult<TaskCardDTO> personalCalendarWorkItemList(AuthoredUser authoredUser, CalendarPersonalTeamWorkitemReqDTO req);

    Boolean checkWorkItemInTeam(Long teamId, Long workItemId);
}
