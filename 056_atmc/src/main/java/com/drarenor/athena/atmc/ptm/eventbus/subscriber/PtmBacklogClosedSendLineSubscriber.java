/*
 * Sends a LINE message when a PTM backlog of type 2 is closed. The event bus delivers a
 * PtmBacklogEvent to subscriber(), which clears the auth context before and after processEvent.
 * processEvent drops any event that is not a CLOSE of such a backlog, and drops it again when
 * SendLineService says no message is needed. Otherwise it puts the event's user into the auth
 * context and passes a LineDataDTO built from the backlog to SendLineService.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.enentbus.PtmBacklogEvent;
import com.drarenor.athena.atmc.http.restful.ptm.PtmService;
import com.drarenor.athena.atmc.line.model.LineDataDTO;
import com.drarenor.athena.atmc.line.service.SendLineService;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 任务待办关闭后发送line消息
 */
@Component
public class PtmBacklogClosedSendLineSubscriber {

    private static final Logger log = LoggerFactory.getLogger(PtmBacklogClosedSendLineSubscriber.class);

    @Autowired
    private SendLineService sendLineService;
    @Autowired
    PtmService ptmService;

    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(PtmBacklogEvent event) {
        try {
            // Clearing here and again in finally means processing starts with an empty context and
            // the user set in processEvent does not stay there afterwards.
            AppAuthContextHolder.clearContext();
            processEvent(event);
        }
        catch(Exception ex) {
            // Any exception from processEvent ends here as a warning and is not passed back to the
            // event bus.
            log.warn("任务卡关闭发送line消息 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event);
        }
        finally {
            AppAuthContextHolder.clearContext();
        }
    }

    private void processEvent(PtmBacklogEvent event){
        log.info("line任务卡关闭发送line消息event：{}", JsonUtils.objectToString(event));

        // 非任务卡，不需要发送
        if (!PtmMqOperation.CLOSE.equals(event.getOperation())
                || null == event.getBacklog()
                || event.getBacklog().getType() != 2) {
            return ;
        }

        PtmBacklogMessageDTO.Backlog backlog = event.getBacklog();
        // 1.判断是否需要发送line消息
        if (!sendLineService.isSendLine(backlog)) {
            log.info("无需发送line消息");
            return ;
        }

        // 2.发送line消息
        AuthoredUser authoredUser = event.getAuthoredUser();
        // The user goes into the context and is also passed explicitly to sendLineMessage, so both
        // reach SendLineService.
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

        // The message carries only the backlog id, the backlog's tenant as target, the performer
        // and the task name.
        LineDataDTO lineDataDTO = LineDataDTO.builder()
                .backlogId(backlog.getBacklogId())
                .targetTenantId(backlog.getTenantId())
                .performerId(backlog.getPerformerId())
                .taskName(backlog.getTaskName())
                .build();
        // 发送line消息
        sendLineService.sendLineMessage(authoredUser, lineDataDTO, true);
    }

}
