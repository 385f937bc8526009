/*
 * Consumes string records from the nna-app-message topic, and only when spring.kafka.open is true.
 * Each record is parsed as JSON, and only records whose payload.messageType is NEWCHAT are
 * forwarded to the notice service as an UPDATE conversation event. Blank records, records without
 * a payload and all other types are logged and dropped. Errors are caught and logged rather than
 * rethrown, so none of them reaches the listener container.
 */
package com.drarenor.athena.ania.consumer;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.enums.notice.MessageAction;
import com.drarenor.athena.ania.consumer.constant.MessageTypeEnum;
import com.drarenor.athena.ania.service.notice.NoticeService;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.stereotype.Component;

/**
 * Kafka消息消费者
 * 只有当 spring.kafka.open=true 时才会初始化
 */
@Component
@ConditionalOnProperty(name = "spring.kafka.open", havingValue = "true")
public class KafkaConsumer {
	private static final Logger log = LoggerFactory.getLogger(KafkaConsumer.class);

	@Autowired
	private NoticeService noticeService;


	@KafkaListener(topics = {"nna-app-message"})
	public void listen(ConsumerRecord<String, String> record) {
		String messageStr = record.value();
		log.info("Received Kafka message from partition {}: {}", record.partition(), messageStr);

		// 验证消息内容是否为空
		if (StrUtil.isBlank(messageStr)) {
			log.debug("Skipping empty message from partition {}", record.partition());
			return;
		}

		// The catch covers the notice service call as well as parsing, so a failure inside
		// conversationEvent is logged as a parse failure and is not rethrown.
		try {
			// 解析JSON消息
			JSONObject message = JSONObject.parseObject(messageStr);

			// 提取payload字段
			com.alibaba.fastjson.JSONObject payload = message.getJSONObject("payload");
			// A payload that is present but has no keys is treated the same as a missing one.
			if (payload == null || payload.isEmpty()) {
				log.warn("Invalid message format: missing or empty 'payload' field");
				return;
			}

			// 提取messageType字段
			String messageType = payload.getString("messageType");

			// 根据messageType进行不同的处理
			if (MessageTypeEnum.NEWCHAT.name().equals(messageType)) {
				// Reached only when messageType is exactly NEWCHAT; a null or differently cased
				// type goes to the ignore branch. The whole message, not just the payload, is
				// passed on.
				noticeService.conversationEvent(MessageAction.UPDATE, message);
			} else {
				// 其他类型消息记录日志
				log.debug("Ignored message type: {}", messageType);
			}

		} catch (Exception e) {
			// JSON解析或其他异常处理
			log.error("Failed to parse JSON message: {}", messageStr, e);
		}
	}
}
