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
    /**
     * Three-argument form. The last overload below takes one request string in place of clientId
     * and the flag.
     */
    List<TaskCardDTO> getBacklogListByTenantIdAndUserIdAndCode(AuthoredUser user, String clientId, boolean booleanValue);
    Object getBacklogListChanged(AuthoredUser user, String clientId);
    List<TaskCardDTO> getBacklogListInDepart(AuthoredUser user);
    List<TaskCardDTO> selectDepartEmpBacklog(List<PersonnelStructureDTO> personnelStructures, AuthoredUser user);
    List<TaskCardDTO> getBacklogListByTenantIdAndBacklogIdAndCode(AuthoredUser user, List<String> backlogIds, boolean booleanValue);
    Map<String, Map<String, Object>> getDataFields(List<CardColumn> list, String string1, List<Map<String,Object>> list2, List<TaskDefCodeData> list3, QueryResultSet queryResultSet, List<String> list5, String string6);
    TaskCardDTO getBacklogCardById(Long id);
    List<BacklogBO> selectAllBacklogByAndUserIdList(String tenantId, List<String> list, String startTime, String endTime, Boolean completed);
    List<TaskCardDTO> getBacklogList(Object object, String clientId, boolean booleanValue, List<BacklogBO> allUserFlowWorkItemList);
    List<BacklogBO> queryUserNotCalendarWorkItemList(String string, ArrayList<String> arrayList, String string2, String string3, Boolean booleanValue);
    List<BacklogBO> queryUserCalendarWorkItemList(String string, Long longValue, ArrayList<String> arrayList, String string3, String string4, Boolean booleanValue);
    /**
     * Returns one page of rows together with the total count across all pages.
     */
    PageBaseResult<BacklogBO> selectCalendarBacklogByTime(AuthoredUser authoredUser, CalendarPersonalTeamWorkitemReqDTO calendarPersonalTeamWorkitemReqDTO);
    List<BacklogBO> queryPtmWorkItemListByIdAndMainProjectId(String tenantId, Long longValue, Set<Long> cardIdSet);
    List<BacklogBO> queryWorkItemListByIdAndProcessSerialNumber(String tenantId, Object object, Set<Long> cardIdSet);
    List<TaskCardDTO> getBacklogListByTenantIdAndUserIdAndCode(AuthoredUser user, String req);
    /**
     * Returns nothing, so any effect must fall on the passed items themselves.
     */
    void setBacklogQueryResultSet(List<BacklogBO> taskEngineBacklogList);
    List<TaskCardDTO> dealBacklogDepartCard(List<BacklogBO> taskEngineBacklogList);
}
