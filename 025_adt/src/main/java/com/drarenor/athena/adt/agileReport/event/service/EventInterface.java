/*
 * Contract for event message handlers; modelType returns the key that EventModelService registers
 * each implementation under.
 */
package com.drarenor.athena.adt.agileReport.event.service;

import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.util.Map;

/*
   事件消息处理
 */
public interface EventInterface {

    String modelType();

    void distributeMessages(String msg, Map<String,Object> headers);

    void consumeMessage(String msg, Channel channel, long deliveryTag) throws IOException;

}
