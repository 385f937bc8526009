/*
 * Contract for backlog notices outside the flow engine: look up one backlog by work item id for a
 * performer, send reminders for a batch of performers as a given user, and sign a notice from a
 * request object.
 */
package com.drarenor.athena.atmc.backlog.service;

import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.backlog.SignNoticeDTO;
import com.drarenor.athena.atmc.infrastructure.pojo.bo.migration.BacklogPerformerBO;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.Backlog;

import java.util.List;

public interface BacklogNoticeService {

    /**
     * 根据任务ID查询代办非流程引擎
     * @param backlogAssignInfoBO
     * @param workItemId
     * @return
     */
    public Backlog getBacklogByWorkItemIdForPTM(BacklogPerformerBO backlogAssignInfoBO, Long workItemId);

    // 批量催督办
    void batchRemind(List<BacklogPerformerBO> backlogPerformerBOList, AuthoredUser authoredUser);

    void signNotice(SignNoticeDTO signNoticeDTO);
}
