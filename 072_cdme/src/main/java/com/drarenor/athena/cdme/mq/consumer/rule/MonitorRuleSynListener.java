/*
 * Consumes detection-rule sync requests from a durable queue bound to the themeMap exchange with
 * routing key MonitorRuleConfigCDC. Each body becomes a SyncRuleParamDto, after which onMessage
 * builds the tenant context and creates an operation record. It then runs the sync through
 * RuleSyncFacadeProxy, marks the record done, acknowledges the message and reports success through
 * RuleSyncCallBack. Any exception after parsing goes to the failure callback and is rethrown to
 * the configured error handler. The record is saved whenever it was created.
 */
package com.drarenor.athena.cdme.mq.consumer.rule;

import com.drarenor.athena.cdme.JsonUtil;
import com.drarenor.athena.cdme.core.exception.BusinessException;
import com.drarenor.athena.cdme.core.util.CollectionUtil;
import com.drarenor.athena.cdme.core.util.MonitorHelper;
import com.drarenor.athena.cdme.core.util.StringUtil;
import com.drarenor.athena.cdme.pojo.dto.ResultDto;
import com.drarenor.athena.cdme.pojo.dto.SyncRuleParamDto;
import com.drarenor.athena.cdme.repository.model.MonitorOptRecordModel;
import com.drarenor.athena.cdme.service.facade.auth.IContextFacadeService;
import com.drarenor.athena.cdme.service.facade.rulesync.RuleSyncFacadeProxy;
import com.drarenor.athena.cdme.service.srp.db.IMonitorOptRecordService;
import com.rabbitmq.client.Channel;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.rabbit.annotation.Exchange;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.QueueBinding;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("cdmeMonitorRuleSynListener")
public class MonitorRuleSynListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(MonitorRuleSynListener.class);

    @Autowired
    private RuleSyncFacadeProxy ruleSyncFacadeProxy;

    @Autowired
    private RuleSyncCallBack ruleSyncCallBack;

    @Autowired
    private IMonitorOptRecordService optRecordService;

    @Autowired
    private IContextFacadeService contextService;

    @RabbitListener(bindings = {
            @QueueBinding(value = @Queue(value = "MonitorRuleConfigQueueCDC", durable = "true"),
                    exchange = @Exchange(value = "themeMap", ignoreDeclarationExceptions = "true"), key = "MonitorRuleConfigCDC")},
            containerFactory = "cdmeRabbitListenerContainerFactory", errorHandler = "cdmeConsumeExceptionHandle")
    public void onMessage(Message message, Channel channel) throws Exception {
        // Stays null if constructContext throws, which is why the finally block checks it before
        // saving.
        MonitorOptRecordModel monitorOptRecordModel = null;
        String queueMsg = new String(message.getBody(), StandardCharsets.UTF_8);
        LOGGER.info("侦测引擎接收队列MonitorRuleConfigQueue的消息为:[{}]", queueMsg);
        // Parsing happens outside the try, so a bad body reaches the error handler without calling
        // either sync callback.
        SyncRuleParamDto ruleDto = parseMessage(queueMsg);
        try {
            contextService.constructContext(ruleDto.getTenantId());
            monitorOptRecordModel = new MonitorOptRecordModel(ruleDto);
            synMonitorRule(ruleDto);
            monitorOptRecordModel.setStatus(1);
            // The ack comes before successCallBack, so an exception from that callback still runs
            // failCallBack after the message is already acknowledged, and the record is saved with
            // status 1.
            channel.basicAck(message.getMessageProperties().getDeliveryTag(), true);
            ruleSyncCallBack.successCallBack(ruleDto.getTransactionId(), ruleDto.getRuleId());
        } catch (Throwable e) {
            ruleSyncCallBack.failCallBack(ruleDto.getTransactionId(), ruleDto.getRuleId(), e, message);
            // 重新抛出异常，交由 cdmeConsumeExceptionHandle 处理
            throw e;
        } finally {
            if (monitorOptRecordModel != null) {
                optRecordService.save(monitorOptRecordModel);
            }
        }
    }

    /**
     * Only two failure messages are turned into exceptions; any other failed result is logged and
     * returned, and onMessage then continues as on success.
     */
    private ResultDto synMonitorRule(SyncRuleParamDto ruleDto) {
        // 同步侦测规则
        ResultDto synRuleResult = ruleSyncFacadeProxy.syncMonitorRuleHandler(ruleDto);
        // 特定的失败信息抛出业务异常，交由外层统一处理
        if (MonitorHelper.isResultFail(synRuleResult)) {
            LOGGER.error("侦测引擎同步侦测规则:{}失败！", ruleDto);
            String resultMessage = synRuleResult.getMessage();
            if ("参数对应的侦测规则信息已存在".equals(resultMessage)) {
                throw new BusinessException(resultMessage);
            }
            if ("参数没有对应的正在侦测的规则信息".equals(resultMessage)) {
                throw new BusinessException(resultMessage);
            }
        }
        LOGGER.info("侦测引擎同步侦测规则入参:{}", ruleDto);
        return synRuleResult;
    }

    private SyncRuleParamDto parseMessage(String tmRule) {
        // Rejects an empty body and also a body whose parsed JSON the collection check finds
        // empty.
        if (StringUtil.isEmpty(tmRule) || CollectionUtil.isEmpty(JsonUtil.getObject(tmRule))) {
            throw new IllegalArgumentException("队列MonitorRuleConfigQueue收到的消息为空，请查看！");
        }
        return JsonUtil.getObject(tmRule, SyncRuleParamDto.class);
    }
}
