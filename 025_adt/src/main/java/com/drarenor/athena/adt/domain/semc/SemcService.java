package com.drarenor.athena.adt.domain.semc;

import com.drarenor.athena.adt.agileReport.event.domain.SendMessageDTO;
import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;

import java.util.Map;

/**
 * Sends chat messages to semc, either directly over HTTP or by answering the client over SSE.
 */
public interface SemcService {

    /**
     * send semc message
     * @param sendMessageDTO
     * @param token
     * @param tenantId
     * @return
     */
    Map sendMessage(SendMessageDTO sendMessageDTO, String token, String tenantId);

    /**
     * AI chat bot
     * @param event
     * @param messageBody
     * @return
     */
    Map<String, Object> sendMessageToGpt(AthenaMessageEvent event, Map<String, Object> messageBody);

    /**
     * get send message dto
     * @param event
     * @param messageBody
     * @return
     */
    SendMessageDTO getSendMessageDTO(AthenaMessageEvent event, Map<String, Object> messageBody);
}
