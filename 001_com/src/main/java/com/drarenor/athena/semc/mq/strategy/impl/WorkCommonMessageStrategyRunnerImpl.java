/*
 * Dispatches a queued message to the first injected strategy whose type code equals the message
 * type, and passes back that strategy's result as the handled flag.
 */
package com.drarenor.athena.semc.mq.strategy.impl;

import com.drarenor.athena.semc.mq.dto.MQMessageDTO;
import com.drarenor.athena.semc.mq.strategy.WorkCommonMessageStrategy;
import com.drarenor.athena.semc.mq.strategy.WorkCommonMessageStrategyRunner;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import lombok.RequiredArgsConstructor;

/**
 * Hands a message to the strategy of its type; a type without a strategy is logged and skipped.
 */
@Service
@RequiredArgsConstructor
public class WorkCommonMessageStrategyRunnerImpl implements WorkCommonMessageStrategyRunner {

    private static final Logger log = LoggerFactory.getLogger(WorkCommonMessageStrategyRunnerImpl.class);

    /**
     * Spring injects every WorkCommonMessageStrategy bean. The list order decides which one wins
     * if two share a code.
     */
    private final List<WorkCommonMessageStrategy> strategies;

    @Override
    public boolean doHandler(MQMessageDTO messageDTO) {
        for (WorkCommonMessageStrategy strategy : strategies) {
            // The strategy's code is compared against the message type, so a null messageType
            // never matches and falls through to the warning.
            if (strategy.getType().getCode().equals(messageDTO.getMessageType())) {
                return strategy.doHandler(messageDTO);
            }
        }
        log.warn("no handler for message type:{}, messageId:{}", messageDTO.getMessageType(), messageDTO.getMessageId());
        // false tells the caller that no strategy handled the message.
        return false;
    }
}
