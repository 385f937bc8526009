/*
 * Declares the BPM to-do queries, known here only by their signatures. Some read BacklogBO rows by
 * work-item ids, by main project or by process serial number within a tenant. Others turn such
 * rows into TaskCardDTO cards for a user, a client, a department's personnel or a department view,
 * and one returns a work item's main project as a raw Map. Several parameters are plain Object or
 * boolean, so their meaning rests on the implementing class.
 */
package com.drarenor.athena.atmc.backlog.impl;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.backlog.TaskCardDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.project.model.PersonnelStructureDTO;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * BpmTodoBacklogQueryService
 */
public interface BpmTodoBacklogQueryService {
    List<TaskCardDTO> getBacklogListByTenantIdAndUserIdAndCode(AuthoredUser user, String clientId, boolean booleanValue);
    List<TaskCardDTO> getBacklogListInDepart(AuthoredUser user);
    List<TaskCardDTO> selectDepartEmpBacklog(List<PersonnelStructureDTO> personnelStructures, AuthoredUser user);
    List<BacklogBO> selectBacklogListByWorkitemList(List<Long> businessIdList);
    List<TaskCardDTO> getBacklogList(Object object, String clientId, boolean booleanValue, List<BacklogBO> allUserFlowWorkItemList);
    List<BacklogBO> queryNotPtmWorkItemListByIdAndMainProjectId(String tenantId, Long mainProjectId, Set<Long> cardIdSet);
    List<BacklogBO> queryWorkItemListByIdAndProcessSerialNumber(String tenantId, Object object, Set<Long> cardIdSet);
    Map queryMainProjectIdByWorkItemId(Long workItemId);
    /**
     * Overload of the three-argument lookup with the same name, taking a single request string
     * instead of a client id and a flag.
     */
    List<TaskCardDTO> getBacklogListByTenantIdAndUserIdAndCode(AuthoredUser user, String req);
    void setBacklogQueryResultSet(List<BacklogBO> taskEngineBacklogList);
    List<TaskCardDTO> dealBacklogDepartCard(List<BacklogBO> taskEngineBacklogList);
}
