/*
 * Handles broker publish confirms for messages sent by MQMessageService, matching each one to its
 * MongoDB record through the correlation id, which is the trace id. An ack sets the record to
 * STATUS_SUCCESS. A nack marks it STATUS_FAILURE_CONFIRM with the cause, then either resends it or
 * saves it with that status.
 */
package com.drarenor.athena.bpm.mq;

import static com.drarenor.athena.bpm.mq.MQConstants.STATUS_FAILURE_CONFIRM;
import static com.drarenor.athena.bpm.mq.MQConstants.STATUS_SUCCESS;

import com.drarenor.athena.bpm.common.util.LoggerUtils;
import com.drarenor.athena.bpm.common.util.SpringContextUtil;

import java.util.Objects;

import org.springframework.amqp.rabbit.connection.CorrelationData;
import org.springframework.amqp.rabbit.core.RabbitTemplate;

public class MQProducerConfirm implements RabbitTemplate.ConfirmCallback {

    /**
     * ack=是否成功，cause=（成功为：null，失败为：信息）
     * <p></p>
     * ack=true 时记录为发送成功；否则记录确认失败，重试次数不足 2 次时重发，否则保存失败状态
     */
    @Override
    public void confirm(CorrelationData correlationData, boolean ack, String cause) {
        // The service is looked up from the context on every callback rather than held in a field.
        MQMessageService rabbitMQMessageService= SpringContextUtil.getBean("mqMessageService",MQMessageService.class);
        MQMessage rabbitMQMessage = rabbitMQMessageService.findMQMessageByTraceId(correlationData.getId());
        // A confirm for a message with no record, or one whose lookup failed, is only logged.
        if (Objects.isNull(rabbitMQMessage)) {
            LoggerUtils.infoTrace("", String.format("\n|** tag=%s;\n|** ack=%s;\n|** cause=%s", correlationData.getId(), ack, cause));
            return;
        }
        if (ack) {
            rabbitMQMessageService.updateStatus(correlationData.getId(), STATUS_SUCCESS, null);
        } else {
            rabbitMQMessage.setStatus(STATUS_FAILURE_CONFIRM);
            rabbitMQMessage.setConfirmMessage(cause);
            // A stored retry count of 0 or 1 leads to a resend, which saves the record with this
            // new status. From 2 upward, the record is saved as failed.
            if (rabbitMQMessage.getRetryTimes() < 2) {
                rabbitMQMessageService.retrySend(rabbitMQMessage);
            } else {
                rabbitMQMessageService.saveMQMessage(rabbitMQMessage); // 更新数据库
            }
        }
    }

}
