/*
 * Subscribes itself to the shared async event bus once the bean is built, and hands each feedback
 * log event to the log service.
 */
package com.drarenor.athena.ania.eventbus.agile;

import com.drarenor.athena.ania.eventbus.agile.event.AgileDataLogEvent;
import com.drarenor.athena.ania.service.agile.AgileDataMessageLogEventService;
import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.Subscribe;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.stereotype.Component;

/**
 * Takes the feedback log events posted on the async event bus and stores them.
 */
@Component
public class AgileDataLogEventListener {

    @Resource
    private AsyncEventBus asyncEventBus;

    @Resource
    private AgileDataMessageLogEventService agileDataMessageLogEventService;

    /**
     * Runs after injection, so the bus is already set. Without this registration the subscriber
     * method would never receive events.
     */
    @PostConstruct
    public void register() {
        asyncEventBus.register(this);
    }

    /**
     * The bus calls this on its executor's thread, not the poster's. An exception thrown here goes
     * to the bus's exception handler and is never seen by the poster.
     */
    @Subscribe
    public void onLog(AgileDataLogEvent agileDataLogEvent) {
        agileDataMessageLogEventService.processLog(agileDataLogEvent);
    }
}
