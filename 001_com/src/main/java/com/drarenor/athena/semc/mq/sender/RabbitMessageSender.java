/*
 * Publishes MQMessageDTO objects as persistent UTF-8 JSON messages to semc.work.common.queue and
 * logs broker outcomes. After injection it registers itself on the RabbitTemplate as both the
 * publisher-confirm and the returns callback. Each message carries a copy of the caller's MDC
 * context in the mdc_context header, which the listener restores, and is correlated by its message
 * ID.
 */
package com.drarenor.athena.semc.mq.sender;

import cn.hutool.core.util.IdUtil;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.semc.mq.dto.MQMessageDTO;

import java.nio.charset.StandardCharsets;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.MDC;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageBuilder;
import org.springframework.amqp.core.MessageDeliveryMode;
import org.springframework.amqp.core.ReturnedMessage;
import org.springframework.amqp.rabbit.connection.CorrelationData;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class RabbitMessageSender implements RabbitTemplate.ConfirmCallback, RabbitTemplate.ReturnsCallback {

    @Resource
    private RabbitTemplate rabbitTemplate;

    @PostConstruct
    public void init() {
        rabbitTemplate.setConfirmCallback(this);
        rabbitTemplate.setReturnsCallback(this);
    }

    /**
     * 发送通用消息
     */
    public void sendWorkCommonMsg(MQMessageDTO messageDTO) {
        // Assigns a random UUID when the ID is blank; this changes the caller's DTO, and the ID
        // feeds both the correlation data and the listener's retry-count key.
        if (StringUtils.isBlank(messageDTO.getMessageId())) {
            messageDTO.setMessageId(IdUtil.randomUUID());
        }
        log.info("sendWorkCommonMsg：{}", JSON.toJSONString(messageDTO));
        Message message = MessageBuilder.withBody(JSON.toJSONString(messageDTO).getBytes(StandardCharsets.UTF_8)).
                setDeliveryMode(MessageDeliveryMode.PERSISTENT).setHeader("mdc_context", MDC.getCopyOfContextMap()).build();
        CorrelationData correlationData = new CorrelationData(messageDTO.getMessageId());
        // The empty exchange name is AMQP's default exchange, which routes by queue name, so the
        // routing key is the queue itself.
        rabbitTemplate.convertAndSend("", "semc.work.common.queue", message, correlationData);
    }

    /**
     * 消息发送成功、失败回调
     *
     * @param correlationData 信息
     * @param ack             ack
     * @param cause           原因
     */
    @Override
    public void confirm(CorrelationData correlationData, boolean ack, String cause) {
        // A false ack means the broker did not confirm the message, and cause holds its reason.
        if (ack) {
            log.info("MQ消息发送成功：{}", correlationData.getId());
        } else {
            log.error("MQ消息发送失败：{}", cause);
        }
    }

    @Override
    public void returnedMessage(ReturnedMessage returned) {
        // 消息无法路由到队列时回调
        log.error("returnedMessage：{}", returned);
    }
}
