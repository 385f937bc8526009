/*
 * Creates a team for a project card when a CREATE_PROJECT_CARD_GROUP event carries an ADD
 * operation. process clears the thread's auth context around the work. processEvent puts the
 * card's user into that context, builds a Task whose id and main task id are both the card id, and
 * hands it with the card's related users to TeamMemberService. Events without a user or with
 * another operation are ignored, and failures are only logged.
 */
package com.drarenor.athena.atmc.common.handler;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.common.enums.EventTypeEnum;
import com.drarenor.athena.atmc.common.event.PtmProjectGroupEvent;
import com.drarenor.athena.atmc.common.event.model.PtmProjectCardGroupModel;
import com.drarenor.athena.atmc.common.handler.base.AtmcBaseMessageHandler;
import com.drarenor.athena.atmc.common.service.im.TeamMemberService;
import com.drarenor.athena.atmc.http.domain.Task;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;

@Slf4j
public class PtmProjectCardCreateGroupHandler implements AtmcBaseMessageHandler<PtmProjectGroupEvent> {

    @Autowired
    private TeamMemberService teamMemberService;

    @Override
    public boolean support(EventTypeEnum eventTypeEnum) {
        // Only CREATE_PROJECT_CARD_GROUP events are dispatched here.
        return EventTypeEnum.CREATE_PROJECT_CARD_GROUP.equals(eventTypeEnum);
    }

    @Override
    public void process(PtmProjectGroupEvent event) {
        try {
            // Cleared both before and after, so the user set in processEvent applies to this event
            // alone.
            AppAuthContextHolder.clearContext();
            processEvent(event);
        } catch (Exception ex) {
            // The stack trace array is passed as a plain log argument alongside the exception and
            // the whole event.
            log.error("PTM新建项目卡时创建IM项目群 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event);
        } finally {
            AppAuthContextHolder.clearContext();
        }
    }

    private void processEvent(PtmProjectGroupEvent event) {
        PtmProjectCardGroupModel projectGroupDTO = event.getContent();
        AuthoredUser authoredUser = projectGroupDTO.getAuthoredUser();
        // Ends quietly unless the card has a user and its operation is ADD; any other operation on
        // this event type is ignored.
        if (authoredUser == null || null == projectGroupDTO || !PtmMqOperation.ADD.equals(projectGroupDTO.getPtmMqOperation())) {
            return;
        }
        // Relies on getContext returning a usable context right after clearContext, since the user
        // is set on it directly.
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);
        // The card id fills both id and mainTaskId, so the new team is tied to the card itself.
        Task task= Task.builder().id(projectGroupDTO.getId())
                .mainTaskId(projectGroupDTO.getId())
                .name(projectGroupDTO.getProjectName())
                .startTime(projectGroupDTO.getStartTime())
                .endTime(projectGroupDTO.getEndTime())
                .personInCharge(projectGroupDTO.getPersonInCharge()).build();
        //创建IM项目群
        List<String> relatedUsers = projectGroupDTO.getRelatedUsers();
        // Related users are passed as given; a null or empty list is handed on unchanged.
        teamMemberService.createTaskTeam(task, authoredUser, relatedUsers,"");
    }
}
