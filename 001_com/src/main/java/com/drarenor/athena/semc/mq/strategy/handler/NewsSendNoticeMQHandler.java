/*
 * Handles queue messages of the news-send-notice type. The JSON payload is parsed into one
 * batch-user message DTO, wrapped in a single-element list and handed to the notice-sending
 * service.
 */
package com.drarenor.athena.semc.mq.strategy.handler;

import com.alibaba.fastjson.JSON;
import com.drarenor.athena.semc.common.enums.MQMessageTypeEnum;
import com.drarenor.athena.semc.mq.dto.MQMessageDTO;
import com.drarenor.athena.semc.mq.strategy.WorkCommonMessageStrategy;
import com.drarenor.athena.semc.proxy.aim.dto.MessageBatchUserDTO;
import com.drarenor.athena.semc.proxy.aim.service.AimService;

import java.util.Collections;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@RequiredArgsConstructor
public class NewsSendNoticeMQHandler implements WorkCommonMessageStrategy {

    private final AimService aimService;

    @Override
    public MQMessageTypeEnum getType() {
        return MQMessageTypeEnum.NEWS_SEND_NOTICE;
    }

    @Override
    public boolean doHandler(MQMessageDTO messageDTO) {
        MessageBatchUserDTO messageBatchUserDTO = JSON.parseObject(messageDTO.getMessage(), MessageBatchUserDTO.class);
        // The notice service takes a list, so the one message becomes a one-element immutable
        // list; true is returned once the call completes without throwing.
        aimService.sendNoticeMessage(Collections.singletonList(messageBatchUserDTO));
        return true;
    }
}
