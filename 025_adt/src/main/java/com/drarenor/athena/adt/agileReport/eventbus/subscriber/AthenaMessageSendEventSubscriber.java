/*
 * Guava EventBus subscriber that receives AthenaMessageEvent, logs it as JSON and passes it to
 * AgileDataMessageService.process. The auth context is cleared before and after each event, and
 * exceptions are logged and swallowed.
 */
package com.drarenor.athena.adt.agileReport.eventbus.subscriber;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;
import com.drarenor.athena.adt.agileReport.service.AgileDataMessageService;
import com.drarenor.athena.appcore.auth.AppAuthContextHolder;
import com.drarenor.athena.appcore.util.JsonUtils;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/*
     消费事件 敏捷数据消息通知
 */
@Component
public class AthenaMessageSendEventSubscriber {

    private static final Logger log = LoggerFactory.getLogger(AthenaMessageSendEventSubscriber.class);

    @Autowired
    private AgileDataMessageService agileDataMessageService;

    public AthenaMessageSendEventSubscriber(){}

    @Subscribe
    @AllowConcurrentEvents
    public void subscriber(final AthenaMessageEvent event) {
        try{
            AppAuthContextHolder.clearContext();
            processEvent(event);
        }
        catch (Exception ex){
            // The failure is only logged; the event is not re-posted or retried.
            log.error("消息推送结束 error:{}, stack:{}，event:{}", ex, ex.getStackTrace(), event);
        }
        finally {
            AppAuthContextHolder.clearContext();
        }
    }

    /**
     * Public and callable directly, but a direct call skips the context clearing and exception
     * handling in subscriber.
     */
    public void processEvent(final AthenaMessageEvent event){
        //event只负责数据传递，处理全都压在唯一的service进行
        log.info("AthenaMessageSendEventSubscriber processEvent ：{} ", JsonUtils.objectToString(event));
        agileDataMessageService.process(event);
    }
}
