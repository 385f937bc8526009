package com.drarenor.athena.cdme.mq.producer;

import org.springframework.stereotype.Component;

/**
 * 侦测引擎的消息生产者
 */
@Component("cdmeMessageProducer")
public class MessageProducer {
}
