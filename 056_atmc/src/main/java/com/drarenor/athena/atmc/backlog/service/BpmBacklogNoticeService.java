/*
 * Flow-engine counterpart of the non-engine notice contract: fetch a backlog by work item id for a
 * performer, and send reminders for a batch of performers on behalf of an authenticated user.
 */
package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogPerformerBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;

import java.util.List;

public interface BpmBacklogNoticeService {

    /**
     * 根据任务ID查询代办流程引擎
     * @param backlogPerformerBO
     * @param workItemId
     * @return
     */
    public Backlog getBacklogByWorkItemIdForFlowEngine(BacklogPerformerBO backlogPerformerBO, Long workItemId);

    // 批量催督办
    void batchRemind(List<BacklogPerformerBO> backlogPerformerBOList, AuthoredUser authoredUser);
}
