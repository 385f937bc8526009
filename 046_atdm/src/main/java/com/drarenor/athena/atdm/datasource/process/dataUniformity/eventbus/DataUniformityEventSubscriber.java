/*
 * Listens on the asynchronous event bus for data uniformity events and passes each event's user,
 * backlog id, request data and activity id to DataUnfiormityProcessor to record as completed.
 */
package com.drarenor.athena.atdm.datasource.process.dataUniformity.eventbus;

import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.atdm.datasource.process.dataUniformity.DataUnfiormityProcessor;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 提交后记录数据一致性的BK为已完成
 */
@Component
public class DataUniformityEventSubscriber {

    @Autowired
    private AsyncEventBus asyncEventBus;

    @Autowired
    private DataUnfiormityProcessor dataUnfiormityProcessor;

    @PostConstruct
    public void register() {
        // Registering after injection makes the bus call subscriber for each posted
        // DataUniformityEvent.
        asyncEventBus.register(this);
    }

    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(DataUniformityEvent event) {
        try {
            // Handling runs on a bus thread, so any leftover context is cleared and the event's
            // user is set before the call, and the context is cleared again in finally so the
            // thread keeps nothing.
            AppAuthContextHolder.clearContext();
            AppAuthContextHolder.getContext().setAuthoredUser(event.getAuthoredUser());
            DataUniformityEventDTO content = event.getContent();
            dataUnfiormityProcessor.recordBkCompleted(event.getAuthoredUser(), content.getBacklogId(), content.getRequestData(), content.getTmActivityId());
        } finally {
            AppAuthContextHolder.clearContext();
        }
    }
}
