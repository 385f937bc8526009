/*
 * Contract for turning PTM records into the local card and workflow types. It looks up backlogs,
 * performers, re-approval info, tasks and project cards by id, and converts a backlog into the
 * generic Backlog. It also merges backlog item dates for a list of ids, with or without history,
 * and maps a workitem create type to an approval-state string.
 */
package com.drarenor.athena.atmc.common.service.ptm;

import com.drarenor.athena.atmc.http.domain.Task;

import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.BpmActivityWorkitem;

import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.PtmMergeBacklogBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmProjectCard;

import java.util.List;
import java.util.Map;

/**
 * CommonPtmTransformService
 */
public interface CommonPtmTransformService {
    PtmBacklog getBacklogForCard(Long backlogId);
    PtmBacklog getPtmBacklogPerformerAndType(Long backLogId);
    BpmActivityWorkitem getReapprovalInfoById(long workitemId);
    BacklogBO selectBacklogForCard(long id);
    Task getActivityTask(Long mainTaskId);
    Task getTask(Long tmTaskId);
    Backlog translateBacklogById(Long backlogId);
    Map<Long, PtmMergeBacklogBO> dealBacklogData(List<Long> backlogIdList, boolean history);
    PtmProjectCard getProjectInfo(Long projectCardId);
    String getApprovalState(Integer createType);
}
