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
    Object selectDepartEmpBacklog(List<PersonnelStructureDTO> personnelStructures, AuthoredUser user);
    List<BacklogBO> selectBacklogListByWorkitemList(List<Long> businessIdList);
    Object getBacklogList(Object object, String clientId, boolean booleanValue, List<BacklogBO> allUserFlowWorkItemList);
    Object queryNotPtmWorkItemListByIdAndMainProjectId(String tenantId, Long longValue, Set<Long> cardIdSet);
    Object queryWorkItemListByIdAndProcessSerialNumber(String tenantId, Object object, Set<Long> cardIdSet);
    Map queryMainProjectIdByWorkItemId(Long workItemId);
    Object getBacklogListByTenantIdAndUserIdAndCode(AuthoredUser user, String req);
    void setBacklogQueryResultSet(List<BacklogBO> taskEngineBacklogList);
    Object dealBacklogDepartCard(List<BacklogBO> taskEngineBacklogList);
}
