/*
 * Dissolves a task's team when a CLOSE_BACKLOG_GROUP event carries a CLOSE operation, but only if
 * the task's activity is configured to create one. processEvent first looks up the project card
 * record to get its project definition code. It then fetches the activity for that code and the
 * task's definition code on the task card page. Only if createImGroup is true does it remove the
 * team keyed by the task id.
 */
package com.drarenor.athena.atmc.common.handler;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.EventTypeEnum;
import com.drarenor.athena.atmc.common.enums.ImTeamType;
import com.drarenor.athena.atmc.common.event.PtmTaskDeleteGroupEvent;
import com.drarenor.athena.atmc.common.event.model.PtmTaskDeleteGroupModel;
import com.drarenor.athena.atmc.common.handler.base.AtmcBaseMessageHandler;
import com.drarenor.athena.atmc.http.restful.im.ImService;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.http.restful.ptm.model.PtmProjectCardRecordDTO;
import com.drarenor.athena.atmc.http.restful.thememap.ThemeMapService;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmActivityResponseDTO;
import com.drarenor.athena.atmc.http.restful.thememap.model.TmPageName;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public class PtmTaskDeleteGroupHandler implements AtmcBaseMessageHandler<PtmTaskDeleteGroupEvent> {

    @Autowired
    private ImService imService;

    @Autowired
    private PtmService ptmService;
    @Autowired
    private ThemeMapService themeMapService;

    @Override
    public boolean support(EventTypeEnum eventTypeEnum) {
        // Only CLOSE_BACKLOG_GROUP events are dispatched here.
        return EventTypeEnum.CLOSE_BACKLOG_GROUP.equals(eventTypeEnum);
    }

    @Override
    public void process(PtmTaskDeleteGroupEvent event) {
        try {
            // Cleared before and after processing, so the user set in processEvent applies to this
            // event only.
            AppAuthContextHolder.clearContext();
            processEvent(event);
        } catch (Exception ex) {
            log.error("PTM 解散IM任务群 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event);
        } finally {
            AppAuthContextHolder.clearContext();
        }
    }

    private void processEvent(PtmTaskDeleteGroupEvent event) {
        PtmTaskDeleteGroupModel task = event.getContent();
        AuthoredUser authoredUser = task.getAuthoredUser();
        // Ends without lookups when the user is missing or the operation is not CLOSE.
        if (authoredUser == null || !PtmMqOperation.CLOSE.equals(task.getPtmMqOperation())) {
            return;
        }
        // Set before the PTM and theme-map calls so both run under the event's user.
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

        // 1. 查询项目卡记录
        PtmProjectCardRecordDTO ptmProjectCardRecordDTO = ptmService.getProjectCardRecord(task.getProjectCardId());

        // 2. 查询活动
        TmActivityResponseDTO tmActivityResponseDTO = themeMapService.getActivityAction(ptmProjectCardRecordDTO.getProjectDefCode(),
                task.getTaskDefCode(), TmPageName.TASK_CARD_NAME.getValue());

        // Activities not set to create a team end here with no removal. A null card record or
        // activity response throws instead, and process logs it.
        if (!tmActivityResponseDTO.createImGroup()) {
            return;
        }

        //取消IM任务群
        imService.removeTeam(task.getId().toString(), ImTeamType.TaskTeam.getValue(), authoredUser);
    }
}
