/*
 * Applies a performer change carried by an event bus message to the stored backlog row. The
 * backlog id, performer id and performer name are copied from the event content onto a new
 * PtmBacklog. The current time is stamped as the modify date, and the row is updated by id.
 */
package com.drarenor.athena.atmc.ptm.eventbus.subscriber;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.atmc.common.domain.eventbus.SyncBackLogEventDTO;
import com.drarenor.athena.atmc.infrastructure.mapper.biz.migration.PtmBacklogMapper;
import com.drarenor.athena.atmc.infrastructure.pojo.po.migration.PtmBacklog;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import java.time.LocalDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * <p>接收eventbus发过来的消息，同步更新待办的执行人</p>
 */
@Component
public class SyncBackLogPerformerSubcriber {

    private static final Logger log = LoggerFactory.getLogger(SyncBackLogPerformerSubcriber.class);

    @Autowired
    PtmBacklogMapper ptmBacklogMapper;

    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(SyncBackLogEventDTO event) {
        log.info("SyncBackLogPerformerSubcriber subscriber:{}", JSON.toJSONString(event));
        PtmBacklog syncBacklog = event.getContent();
        // A fresh object is used instead of the event's content, so only the identifier, the
        // performer fields and the modify date are handed to the mapper.
        PtmBacklog ptmBacklog = new PtmBacklog();
        ptmBacklog.setBacklogId(syncBacklog.getBacklogId());
        ptmBacklog.setPerformerId(syncBacklog.getPerformerId());
        ptmBacklog.setPerformerName(syncBacklog.getPerformerName());
        LocalDateTime modifyDate = LocalDateTime.now();
        ptmBacklog.setModifyDate(modifyDate);
        // Nothing here catches exceptions, so a failed update reaches the event bus's exception
        // handler and the closing log is skipped.
        ptmBacklogMapper.updateById(ptmBacklog);
        log.info("SyncBackLogPerformerSubcriber backLogId:{} 发生同步变更", syncBacklog.getBacklogId());
    }

}
