/*
 * Guava EventBus subscriber that receives AgileDataLogEvent and passes each event to
 * AgileDataMessageLogEventService.processLog. The auth context is cleared before and after, and
 * any exception is logged and swallowed, so the bus never sees a failure.
 */
package com.drarenor.athena.adt.agileReport.eventbus.subscriber;

import com.drarenor.athena.adt.agileReport.eventbus.AgileDataLogEvent;
import com.drarenor.athena.adt.agileReport.service.AgileDataMessageLogEventService;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.google.common.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/*
     消费事件 敏捷数据记录日志
 */
@Component
public class AgileDataLogEventSubscriber {

    private static final Logger log = LoggerFactory.getLogger(AgileDataLogEventSubscriber.class);

    @Autowired
    private AgileDataMessageLogEventService agileDataMessageLogEventService;

    public AgileDataLogEventSubscriber(){}

    @Subscribe
    public void subscriber(final AgileDataLogEvent event) {
        try{
            AppAuthContextHolder.clearContext();
            processEvent(event);
        }
        catch (Exception ex){
            // Exceptions are logged and not rethrown, so a failing log event is dropped without
            // retry.
            log.error("敏捷数据日志执行异常 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event);
        }
        finally {
            // Clearing in finally runs even when processing throws, so the thread leaves this
            // method with the context cleared.
            AppAuthContextHolder.clearContext();
        }
    }

    private void processEvent(final AgileDataLogEvent event){
        //event只负责数据传递，处理全都压在唯一的service进行
        agileDataMessageLogEventService.processLog(event);
    }
}
