/*
 * Dissolves teams when a CLOSE_PROJECT_CARD_GROUP event carries a CLOSE operation. The card's own
 * team is removed first. Then the mapper lists the backlog entries linked to the card, and each
 * entry's task team is removed in turn with the TaskTeam type. The event's user is placed in the
 * thread's auth context only for this work, and any failure is logged by process.
 */
package com.drarenor.athena.atmc.common.handler;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.EventTypeEnum;
import com.drarenor.athena.atmc.common.enums.ImTeamType;
import com.drarenor.athena.atmc.common.event.PtmProjectGroupEvent;
import com.drarenor.athena.atmc.common.event.model.PtmProjectCardGroupModel;
import com.drarenor.athena.atmc.common.handler.base.AtmcBaseMessageHandler;
import com.drarenor.athena.atmc.http.domain.Task;
import com.drarenor.athena.atmc.http.restful.im.ImService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public class PtmProjectCardDeleteGroupHandler implements AtmcBaseMessageHandler<PtmProjectGroupEvent> {

    @Autowired
    private ImService imService;

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    @Override
    public boolean support(EventTypeEnum eventTypeEnum) {
        // Only CLOSE_PROJECT_CARD_GROUP events are dispatched here.
        return EventTypeEnum.CLOSE_PROJECT_CARD_GROUP.equals(eventTypeEnum);
    }

    @Override
    public void process(PtmProjectGroupEvent event) {
        try {
            // Cleared on entry and in finally, so the user set in processEvent does not leak
            // across events.
            AppAuthContextHolder.clearContext();
            processEvent(event);
        } catch (Exception ex) {
            log.error("PTM项目卡结束时解散IM项目群 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event);
        } finally {
            AppAuthContextHolder.clearContext();
        }
    }

    private void processEvent(PtmProjectGroupEvent event) {
        PtmProjectCardGroupModel content = event.getContent();

        AuthoredUser authoredUser = content.getAuthoredUser();
        // Ends without effect when the user is missing or the operation is anything other than
        // CLOSE.
        if (authoredUser == null || !PtmMqOperation.CLOSE.equals(content.getPtmMqOperation())) {
            return;
        }
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        // The Task only supplies mainTaskId, which is the card id, for the card-team removal
        // below; that call passes the literal type 1, while the backlog removals use the TaskTeam
        // value.
        Task task= Task.builder().id(content.getId())
                .mainTaskId(content.getId())
                .name(content.getProjectName())
                .startTime(content.getStartTime())
                .endTime(content.getEndTime())
                .personInCharge(content.getPersonInCharge())
                .build();
        //取消IM项目群
        imService.removeTeam(task.getMainTaskId().toString(), 1, authoredUser);
        //取消IM项目群里面的子任务群
        List<PtmBacklog> backlogList = ptmBacklogMapper.selectTaskIdsByProjectCard(content.getId());
        // isNotEmpty treats a null result like an empty one, so a card with no backlog entries
        // removes only its own team.
        if (CollectionUtils.isNotEmpty(backlogList)) {
            // Removals run in list order. An exception from one stops the remaining removals, and
            // process logs it.
            backlogList.forEach(bl -> imService.removeTeam(bl.getTaskId().toString(), ImTeamType.TaskTeam.getValue(), authoredUser));
        }
    }
}
