/*
 * Chat message passed to the assistant, holding intent, client and server ids, type, body,
 * attachments, extension map and timestamp, plus session, section and conversation identifiers.
 */
package com.drarenor.athena.adt.agileReport.controller.dto;

import com.drarenor.athena.adt.agileReport.constant.MessageType;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * Lombok builds accessors, equals, hashCode and toString from all fields. sessionId is an Integer,
 * so it can be null when unset.
 */
@Data
public class AthenaMessageDTO {

    /** 向助理传递意图 */
    private String intent;

    /** 服务端消息id */
    private String msgidServer;

    /** 用户消息类型 */
    private MessageType msgType;

    /** 聊天消息体 */
    private Map<String, Object> msgBody;

    /** 附件 */
    private Map<String, Object> attachInfo;

    /** 消息扩展体 */
    private Map<String, Object> msgExt;

    /** 客户端消息id */
    private String msgidClient;

    /** 消息时间戳 */
    private String msgTimestamp;

    /**
     * 一个会话的sessionId
     */
    private Integer sessionId;

    private String combinationMsg;
    
    /**
     * A list, unlike the single intent string, so one message can carry several codes.
     */
    private List<String> intentCode;
    
    private String asaCode;
    
    private String appCode;
    
    private String sectionId;
    
    private String messageId;
    
    private String conversationId;
}
