/*
 * Consumes app-expiry events from a durable queue bound to a fanout exchange and removes the
 * detection rules of expired apps. Each message becomes an ExpireRuleDto and an operation record
 * that starts at status 0. Only "expire" and "clean" events set up the tenant's integration
 * context and run the expiry processing. Those events always save the record, with status 1 only
 * on success, and rethrow failures to the configured error handler. The message is acknowledged
 * only when no exception escapes, and other event types are acknowledged without a record.
 */
package com.drarenor.athena.cdme.mq.consumer.rule;

import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.aop.TraceId;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.ExpireRuleDto;
import com.drarenor.athena.cdme.repository.model.MonitorOptRecordModel;
import com.drarenor.athena.cdme.service.facade.auth.IContextFacadeService;
import com.drarenor.athena.cdme.service.facade.rulesync.IExpireRuleFacadeService;
import com.drarenor.athena.cdme.service.srp.db.IMonitorOptRecordService;
import com.rabbitmq.client.Channel;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.ExchangeTypes;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("cdmeMonitorRuleExpireListener")
public class MonitorRuleExpireListener {
    public static final Logger LOGGER = LoggerFactory.getLogger(MonitorRuleExpireListener.class);
    @Autowired
    private IContextFacadeService contextService;
    @Autowired
    private IExpireRuleFacadeService expireRuleFacadeService;
    @Autowired
    private IMonitorOptRecordService optRecordService;

    @RabbitListener(bindings = {
            @QueueBinding(value = @Queue(value = "appExpireChangeMonitorCDC", durable = "true"),
                    exchange = @Exchange(value = "appExpireChange", ignoreDeclarationExceptions = "true", type = ExchangeTypes.FANOUT))}, containerFactory = "cdmeRabbitListenerContainerFactory", errorHandler = "cdmeConsumeExceptionHandle")
    @TraceId
    public void consumeMonitorMsg(Message message, Channel channel) throws Exception {
        String queueMsg = new String(message.getBody(), StandardCharsets.UTF_8);
        LOGGER.info("侦测引擎接收队列appExpireChangeMonitorCDC的消息为:[{}]", queueMsg);

        ExpireRuleDto expireRuleDto = parseMessage(queueMsg);

        // The second argument is the initial status, 0, which is what gets saved if processing
        // throws.
        MonitorOptRecordModel optRecord = new MonitorOptRecordModel(expireRuleDto, 0);
        if (Objects.equals("expire", expireRuleDto.getEventType()) || Objects.equals("clean", expireRuleDto.getEventType())) {
            try {
                // The tenant's integration context must exist before the facade call that deletes
                // the rules.
                contextService.constructIntegrationContext(expireRuleDto.getTenantId());
                expireRuleFacadeService.processedExpireRule(expireRuleDto);
                optRecord.setStatus(1);
            } catch (Throwable e) {
                LOGGER.error("删除过期应用对应的侦测规则失败，入参为:{}！", expireRuleDto);
                // 重新抛出异常，交由 cdmeConsumeExceptionHandle 处理
                throw e;
            } finally {
                // Runs on success and on failure, so every expire or clean event leaves exactly
                // one record.
                optRecordService.save(optRecord);
            }
        }
        // Not reached when an exception is rethrown; multiple=true also acknowledges all earlier
        // unacknowledged deliveries on this channel.
        channel.basicAck(message.getMessageProperties().getDeliveryTag(), true);
    }

    private ExpireRuleDto parseMessage(String kmMessage) {
        if (StringUtil.isEmpty(kmMessage)) {
            // Thrown before any record is created, so an empty body leaves no operation record and
            // goes straight to the error handler.
            throw new IllegalArgumentException("队列appExpireChangeMonitorCDC收到的消息为空，请查看！");
        }
        return JsonUtil.getObject(kmMessage, ExpireRuleDto.class);
    }
}
