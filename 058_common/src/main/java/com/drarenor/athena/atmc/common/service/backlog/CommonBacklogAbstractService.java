/*
 * Contract for backlog card content: the card abstract of a workitem, optionally with history, and
 * the card title from PTM data. Several methods fill check items on a BacklogBO in place, either
 * from the user or from the theme-map activity (reasons and mechanism approval). Others look up
 * the backlog behind an overdue workitem, and reset a task workitem from a PTM backlog record
 * under a data variable key.
 */
package com.drarenor.athena.atmc.common.service.backlog;

import java.util.Map;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.PtmDataInfo;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmBacklogRecordDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;

/**
 * CommonBacklogAbstractService
 */
public interface CommonBacklogAbstractService {
    Map getBacklogCardAbstractById(long workItemId, AuthoredUser user, boolean needHistoryInfo);
    Object getCardTitle(PtmDataInfo ptmDataInfo);
    void setCheckItems(AuthoredUser authoredUser, BacklogBO backlogBO);
    void setReasonToCheckItems(BacklogBO backlogBO, TmActivityResponseDTO tmActivityResponseDTO);
    void setMechanismAppovalCheckItems(BacklogBO backlogBO, TmActivityResponseDTO tmActivityResponseDTO);
    Backlog getOriginalBacklog(Long overdueWorkitemId);
    void resetTaskWorkItem(AuthoredUser user, PtmBacklogRecordDTO ptmBacklogRecord, String dataVariableKey);
}
