/*
 * Reports the outcome of a rule sync through the ThemeMap client. Success sends the transaction
 * and rule ids with true and no message. Failure first logs the rule id, the AMQP message and the
 * exception, then sends false with the exception's message.
 */
package com.drarenor.athena.cdme.mq.consumer.rule;

import com.drarenor.athena.cdme.service.client.IThemeMapClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.stereotype.Component;

/**
 * 把规则同步的结果回报给 ThemeMap
 */
@Component("cdmeRuleSyncCallBack")
public class RuleSyncCallBack {

    private static final Logger LOGGER = LoggerFactory.getLogger(RuleSyncCallBack.class);

    private final IThemeMapClient themeMapClient;

    public RuleSyncCallBack(IThemeMapClient themeMapClient) {
        this.themeMapClient = themeMapClient;
    }

    public void successCallBack(String transactionId, String ruleId) {
        themeMapClient.syncRuleCallBack(transactionId, ruleId, true, null);
    }

    public void failCallBack(String transactionId, String ruleId, Throwable e, Message message) {
        LOGGER.error("侦测规则同步失败, ruleId={}, message={}", ruleId, message, e);
        // e must not be null because its message is read here; if the exception has no message,
        // null is sent as the reason.
        themeMapClient.syncRuleCallBack(transactionId, ruleId, false, e.getMessage());
    }
}
