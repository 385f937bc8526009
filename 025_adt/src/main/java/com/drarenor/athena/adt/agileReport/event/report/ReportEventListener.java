/*
 * Consumes RabbitMQ messages from two durable queues bound to the "athena.event.message" topic
 * exchange, each with a routing key equal to its queue name. Both listeners hand the raw message,
 * its channel, delivery tag and headers to the inherited receiveOrder, tagged with the queue name,
 * so later code can tell the two sources apart. The processMessage override passes the message on
 * to ReportEventListenerService and logs success afterwards.
 */
package com.drarenor.athena.adt.agileReport.event.report;

import com.drarenor.athena.adt.agileReport.event.service.ReportEventListenerService;
import com.drarenor.athena.adt.agileReport.service.EventBaseService;
import com.drarenor.athena.appcore.domain.log.LogDto;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.ExchangeTypes;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.amqp.support.AmqpHeaders;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.messaging.handler.annotation.Headers;
import org.springframework.stereotype.Component;

/*
    阿小邦接收訂閱戰情中心事件入口
 */
@Component
public class ReportEventListener extends EventBaseService {

    private static final Logger log = LoggerFactory.getLogger(ReportEventListener.class);

    @Autowired
    private ReportEventListenerService eventListenerService;

    /**
     * ackMode MANUAL means the listener container does not acknowledge on its own, so the channel
     * and delivery tag must reach code that acknowledges; concurrency "2-4" runs between two and
     * four consumers for this queue.
     */
    @RabbitListener(bindings = @QueueBinding(
            value = @Queue(value = "athena.event.message.adt",durable = "true",autoDelete = "false"),
            exchange = @Exchange(value = "athena.event.message", type = ExchangeTypes.TOPIC),
            key = "athena.event.message.adt"),ackMode = "MANUAL",concurrency = "2-4")
    public void receiveOrder(String msg, Channel channel, @Header(AmqpHeaders.DELIVERY_TAG) long deliveryTag, @Headers Map<String, Object> headers) throws IOException {
        // The queue name is passed as a literal and must stay equal to the @Queue value above,
        // since it is the only thing that marks which queue the message came from.
        super.receiveOrder(msg, "athena.event.message.adt", channel, deliveryTag, headers);
    }

    @RabbitListener(bindings = @QueueBinding(
            value = @Queue(value = "athena.event.message.adt.subscribe", durable = "true",autoDelete = "false"),
            exchange = @Exchange(value = "athena.event.message", type = ExchangeTypes.TOPIC),
            key = "athena.event.message.adt.subscribe"),ackMode = "MANUAL",concurrency = "2-4")
    public void subscribe(String msg, Channel channel, @Header(AmqpHeaders.DELIVERY_TAG) long deliveryTag, @Headers Map<String, Object> headers) throws IOException {
        // Uses the same base receiveOrder as the order queue; only the queue name string differs.
        super.receiveOrder(msg, "athena.event.message.adt.subscribe", channel, deliveryTag, headers);
    }

    /**
     * Overrides the hook declared in EventBaseService and forwards the queue name and headers
     * unchanged to the service.
     */
    @Override
    public void processMessage(String msg, String queueName, Map<String, Object> headers) {
        this.eventListenerService.processMsg(msg, queueName, headers);
        // The success log is only reached when processMsg returns normally; an exception from the
        // service skips it and propagates to the caller.
        LogDto logDto = new LogDto("消费消息成功",msg);
        log.info(logDto.toString());
    }

}
