/*
 * Wraps a send-message DTO together with the question texts, serial number and message type. The
 * static factory fills both the inner DTO and the wrapper from one AthenaMessageEvent and a
 * message body.
 */
package com.drarenor.athena.adt.agileReport.event.domain;

import com.drarenor.athena.adt.agileReport.eventbus.AthenaMessageEvent;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * 发给智能助理的消息及其提问信息
 */
@Data
public class SendMessageReqDTO {

    private SendMessageDTO sendMessageDTO;

    private String question;

    private String combinationQuestion;

    private String questionUnderstand;

    private Long generateSerialNo;

    private String messageType;

    public static SendMessageReqDTO builderMessageAndType(AthenaMessageEvent event, Map<String, Object> messageBody) {
        SendMessageDTO sendMessageDTO = new SendMessageDTO();
        // The body is copied into a new map, so later changes to the caller's map do not reach the
        // message; a null body becomes an empty map.
        sendMessageDTO.setMsgBody(messageBody == null ? new HashMap<>() : new HashMap<>(messageBody));
        sendMessageDTO.setMsgExt(event.getMsgExt());
        // A null user gives a null user id rather than an exception.
        sendMessageDTO.setUserId(event.getUser() == null ? null : event.getUser().getUserId());
        // The event's serial number serves both as this message id and as generateSerialNo on the
        // wrapper.
        sendMessageDTO.setMessageId(event.getGenerateSerialNo());
        sendMessageDTO.setGetMessageInfo(event.isGetMessageInfo());
        sendMessageDTO.setMethod(event.getMethod());
        sendMessageDTO.setMetricList(event.getMetricList());
        sendMessageDTO.setAsaCode(event.getAsaCode());
        // The debug flag is encoded as the string "1" or "0".
        sendMessageDTO.setDebugModel(event.isDebug() ? "1" : "0");

        SendMessageReqDTO req = new SendMessageReqDTO();
        req.setSendMessageDTO(sendMessageDTO);
        req.setQuestion(event.getQuestion());
        req.setCombinationQuestion(event.getCombinationQuestion());
        req.setQuestionUnderstand(event.getQuestionUnderstand());
        req.setGenerateSerialNo(event.getGenerateSerialNo());
        req.setMessageType(event.getMessageType());
        return req;
    }
}
