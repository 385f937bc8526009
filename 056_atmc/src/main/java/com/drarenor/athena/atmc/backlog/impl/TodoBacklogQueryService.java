/*
 * Declares the general to-do queries. They return cards for a user, a client or given backlog ids,
 * answer whether a client's list changed, and build department views. They also assemble card data
 * fields from column, label and group rules over a query result set, and read work items of users
 * or a team for the calendar between two time strings.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.atmc.calendar.model.PageBaseResult;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.calendar.model.CalendarPersonalTeamWorkitemReqDTO;
import com.drarenor.athena.atmc.common.domain.backlog.CardColumn;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.common.domain.backlog.TaskDefCodeData;
import com.drarenor.athena.atmc.http.restful.atdm.model.QueryResultSet;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TodoBacklogQueryService
 */
public interface TodoBacklogQueryService {
    List<TaskCardDTO> getBacklogListByTenantIdAndUserIdAndCode(AuthoredUser user, String clientId, boolean booleanValue);
    /**
     * The result is typed as Object, so callers depend on the concrete shape the implementation
     * returns.
     */
    Object getBacklogListChanged(AuthoredUser user, String clientId);
    List<TaskCardDTO> getBacklogListInDepart(AuthoredUser user);
    List<TaskCardDTO> selectDepartEmpBacklog(List<PersonnelStructureDTO> personnelStructures, AuthoredUser user);
    List<TaskCardDTO> getBacklogListByTenantIdAndBacklogIdAndCode(AuthoredUser user, List<String> backlogIds, boolean booleanValue);
    /**
     * The result is keyed by string at two levels. The rules, the result set, the bk list and the
     * activity id all go in together, so one call produces every card's fields.
     */
    Map<String, Map<String, Object>> getDataFields(List<CardColumn> columnRuleList, String application, List<Map<String,Object>> labelRuleList, List<TaskDefCodeData> groupRuleList, QueryResultSet queryResultSet, List<String> bkList, String tmActivityId);
    TaskCardDTO getBacklogCardById(Long id);
    /**
     * The time bounds are strings and completed is a boxed Boolean, so null is a possible third
     * value beside true and false; the same holds for the two calendar queries below.
     */
    List<BacklogBO> selectAllBacklogByAndUserIdList(String tenantId, List<String> list, String startTime, String endTime, Boolean completed);
    List<TaskCardDTO> getBacklogList(Object object, String clientId, boolean booleanValue, List<BacklogBO> allUserFlowWorkItemList);
    /**
     * Takes ArrayList rather than List, so a caller holding any other List type must copy it
     * first; the team variant below does the same.
     */
    List<BacklogBO> queryUserNotCalendarWorkItemList(String tenantId, ArrayList<String> userIdList, String startTime, String endTime, Boolean completed);
    List<BacklogBO> queryUserCalendarWorkItemList(String tenantId, Long teamId, ArrayList<String> userIdList, String startTime, String endTime, Boolean completed);
    /**
     * Answers one PageBaseResult page of BacklogBO instead of a plain list, driven by the calendar
     * request DTO and the acting user.
     */
    PageBaseResult<BacklogBO> selectCalendarBacklogByTime(AuthoredUser authoredUser, CalendarPersonalTeamWorkitemReqDTO calendarPersonalTeamWorkitemReqDTO);
    /**
     * Same parameters as the BPM service's queryNotPtmWorkItemListByIdAndMainProjectId: a tenant,
     * a main project id and a set of card ids.
     */
    List<BacklogBO> queryPtmWorkItemListByIdAndMainProjectId(String tenantId, Long mainProjectId, Set<Long> cardIdSet);
    List<BacklogBO> queryWorkItemListByIdAndProcessSerialNumber(String tenantId, Object object, Set<Long> cardIdSet);
    List<TaskCardDTO> getBacklogListByTenantIdAndUserIdAndCode(AuthoredUser user, String req);
    void setBacklogQueryResultSet(List<BacklogBO> taskEngineBacklogList);
    List<TaskCardDTO> dealBacklogDepartCard(List<BacklogBO> taskEngineBacklogList);
}
