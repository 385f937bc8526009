/*
 * Consumes JSON messages from semc.work.common.queue, restores the sender's MDC logging context
 * from the mdc_context header, parses the body into an MQMessageDTO and passes it to the strategy
 * runner. A delivery is acked by its delivery tag once the handler returns without throwing. On
 * any exception it is nacked, and it is requeued only while a retry counter kept in the cache
 * service stays within the message's retryMaxCount. The counter is keyed by message type and ID,
 * so every redelivery of the same message shares one count.
 */
package com.drarenor.athena.semc.mq.listener;

import cn.hutool.core.thread.ThreadUtil;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.semc.mq.dto.MQMessageDTO;
import com.drarenor.athena.semc.mq.strategy.WorkCommonMessageStrategyRunner;
import com.drarenor.athena.semc.service.cache.ICacheService;
import com.drarenor.athena.semc.util.FormatUtil;
import com.rabbitmq.client.Channel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.MDC;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class RabbitMessageListener {

    private final WorkCommonMessageStrategyRunner workCommonMessageStrategyRunner;

    private final ICacheService cacheService;

    @RabbitListener(queues = "semc.work.common.queue")
    public void onWorkCommonMessage(Message message, Channel channel) throws IOException {
        // Declared outside the try so the catch block can tell a failure before parsing finished
        // (still null) from a handler failure.
        MQMessageDTO messageDTO = null;
        long deliveryTag = message.getMessageProperties().getDeliveryTag();
        boolean hasMdcContext = false;
        try {

            Map<String, String> mdcContext = (Map<String, String>) message.getMessageProperties().getHeaders().get("mdc_context");
            //设置MDC上下文
            if (MapUtils.isNotEmpty(mdcContext)) {
                MDC.setContextMap(mdcContext);
                hasMdcContext = true;
            }
            String msg = new String(message.getBody(), StandardCharsets.UTF_8);
            log.info("onWorkCommonMessage：{}", msg);
            messageDTO = JSON.parseObject(msg, MQMessageDTO.class);
            workCommonMessageStrategyRunner.doHandler(messageDTO);
            channel.basicAck(deliveryTag, false);
        } catch (Exception e) {
            log.error("onWorkCommonMessageError：", e);
            // Without a parsed DTO there is no retry setting, so the message is dropped without
            // requeue.
            if (messageDTO == null) {
                channel.basicNack(deliveryTag, false, false);
                return;
            }
            if (messageDTO.getRetryMaxCount() != null && messageDTO.getRetryMaxCount() > 0) {
                String retryCountKey = FormatUtil.format("retryCount:{}:{}", messageDTO.getMessageType(), messageDTO.getMessageId());
                String retryCountStr = cacheService.getValue(retryCountKey);
                int retryCount = 0;
                if (StringUtils.isNotBlank(retryCountStr)) {
                    retryCount = Integer.parseInt(retryCountStr);
                }
                // With retryMaxCount 2 the stored count goes 0→1, 1→2 and 2→3, each time
                // requeueing; when it reads 3 the key is deleted and the message dropped, giving
                // four deliveries in total.
                if (retryCount <= messageDTO.getRetryMaxCount()) {
                    // The counter expires after one day, so a message redelivered later than that
                    // starts counting from zero again.
                    cacheService.cache(retryCountKey, String.valueOf(retryCount + 1), Duration.ofDays(1));
                    // Blocks this consumer thread for two seconds before requeueing so the
                    // redelivery does not follow the failure immediately.
                    ThreadUtil.sleep(2000);
                    channel.basicNack(deliveryTag, false, true);
                    return;
                }
                cacheService.delete(retryCountKey);
                channel.basicNack(deliveryTag, false, false);
                return;
            }
            channel.basicNack(deliveryTag, false, false);
        } finally {
            // Clears the MDC only when this method set it.
            if(hasMdcContext) {
                MDC.clear();
            }
        }
    }

}
