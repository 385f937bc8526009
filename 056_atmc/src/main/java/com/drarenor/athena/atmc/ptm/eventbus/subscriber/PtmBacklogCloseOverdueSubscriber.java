/*
 * Handles backlog CLOSE events by passing the closed backlog's id and the current time to
 * PtmBacklogMapper.closeOverdueBacklog. The event's user is held in AppAuthContextHolder while
 * this runs.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmBacklogMessageDTO;
import com.drarenor.athena.atmc.common.domain.ptm.model.PtmMqOperation;
import com.drarenor.athena.atmc.enentbus.PtmBacklogEvent;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 待办结束后订阅者
 */
@Component
public class PtmBacklogCloseOverdueSubscriber {

    private static final Logger log = LoggerFactory.getLogger(PtmBacklogCloseOverdueSubscriber.class);

    @Autowired
    private PtmBacklogMapper ptmBacklogMapper;

    /**
     * Concurrent events may run on reused threads, so the thread-bound auth context is cleared
     * both before and after processing. Exceptions are logged at warn level and not rethrown.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(PtmBacklogEvent event){
        try {
            AppAuthContextHolder.clearContext();
            this.processEvent(event);
        } catch (Exception ex) {
            log.warn("PTM 待办关闭后，自动关闭逾时任务卡 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event);
        } finally {
            AppAuthContextHolder.clearContext();
        }
    }


    private void processEvent(PtmBacklogEvent event){
        // No backlog type filter applies here, so every closed backlog that carries a user is
        // processed.
        if(event == null || event.getAuthoredUser() == null || event.getBacklog() == null) {
            return;
        }
        // 不是CLOSE操作 不处理
        if (!PtmMqOperation.CLOSE.equals(event.getOperation())) {
            return ;
        }
        AuthoredUser authoredUser = event.getAuthoredUser();
        AppAuthContextHolder.getContext().setAuthoredUser(authoredUser);

        PtmBacklogMessageDTO.Backlog backlog = event.getBacklog();
        // The log entry carries the tenant and the backlog id joined by a semicolon.
        LogDto logDto = new LogDto("PTM待办创建后，关闭逾时任务卡开始，待办Id：" + backlog.getBacklogId(),
                authoredUser.getTenantId() + ";" + backlog.getBacklogId());
        log.info(logDto.toString());
        // 关闭逾时任务卡
        ptmBacklogMapper.closeOverdueBacklog(backlog.getBacklogId(), LocalDateTime.now());

    }
}
