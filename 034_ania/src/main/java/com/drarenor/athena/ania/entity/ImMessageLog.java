/*
 * Maps an IM conversation message into a serializable log record, so it can be stored and later
 * paired with the knowledge answer it received. The constructor copies identifiers and timestamps
 * from the message DTO, then picks the body source by message type and the sender's userId by
 * whether the customer sent it. setAnswerWrapper can then be called to attach the answer events
 * and function list as a JSON wrapper, which Spring Data does not persist.
 */
package com.drarenor.athena.ania.entity;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.ImConstants;
import com.drarenor.athena.ania.common.enums.SseEventlEnum;
import com.drarenor.athena.ania.dto.ImConversationMsgDto;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;
import com.drarenor.athena.ania.mongo.domain.AsaKnowledgeMessage;
import com.drarenor.athena.ania.mongo.domain.Assistant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ImMessageLog implements Serializable {
    //发送者IM账号id
    private String fromAccount;
    //接收者IM账号id
    private String toAccount;
    //消息时间戳
    private Long msgTimestamp;
    //消息id,服务端id
    private String msgidServer;
    //消息id,客户端id
    private String msgidClient;
    //发送端终端类型
    private String fromClientType;
    //消息类型
    private String msgType;
    //消息内容{"text"： ""} {}
    private JSONObject msgBody;
    //消息扩展 userId
    private JSONObject msgExt;
    /**
     * Null when the customer sent the message; otherwise the "userId" taken from the message's ext
     * JSON.
     */
    private String fromUserId;
    private Integer assistantSubType;
    /**
     * Not persisted by Spring Data mapping; carried only in memory alongside the record.
     */
    @Transient
    private Assistant assistant;
    @Transient
    //问答对wrapper
    private JSONObject answerWrapper;

    /**
     * The DTO's msgType and this record's fromAccount must be non-null, since equals is called on
     * both.
     */
    public ImMessageLog(ImConversationMsgDto conversationMsg) {
        this.assistant = conversationMsg.getAssistant();
        this.fromAccount = conversationMsg.getFromAccount();
        this.toAccount = conversationMsg.getTo();
        this.msgidServer = conversationMsg.getMsgidServer();
        this.msgidClient = conversationMsg.getMsgidClient();
        this.msgTimestamp = conversationMsg.getMsgTimestamp();
        this.msgType = conversationMsg.getMsgType();
        this.fromClientType = conversationMsg.getFromClientType();
        // Text messages wrap the raw body under a "text" key, so readers always find text at
        // msgBody.text.
        if (conversationMsg.getMsgType().equals(ImConstants.ImMsgTypeEnum.TEXT.getTypeChar()) ||
                conversationMsg.getMsgType().equals("txt")) {
            this.msgBody = new JSONObject().fluentPut("text", conversationMsg.getBody());
        }
        // Custom messages store the parsed attach JSON as the body; any other type leaves msgBody
        // null.
        if (conversationMsg.getMsgType().equals(ImConstants.ImMsgTypeEnum.CUSTOM.getTypeChar()) ||
                conversationMsg.getMsgType().equals("custom")) {
            this.msgBody = JSONObject.parseObject(conversationMsg.getAttach());
        }
        // A message sent by the customer account has no agent userId, so fromUserId stays null.
        if (this.getFromAccount().equals(conversationMsg.getCustomerAccId())) {
            fromUserId = null;
        } else {
            fromUserId =  (String) JSONObject.parseObject(conversationMsg.getExt()).get("userId");
        }
        this.msgExt = JSONObject.parseObject(conversationMsg.getExt());
        this.assistantSubType = conversationMsg.getAssistantSubType();
    }

    /**
     * Builds {"functionList": ..., "answer": [...]} from the knowledge message; a null argument
     * leaves answerWrapper as it was.
     */
    public void setAnswerWrapper(AsaKnowledgeMessage asaKnowledgeMessage) {
        JSONObject jsonObject = new JSONObject();
        if (Objects.nonNull(asaKnowledgeMessage)) {
            jsonObject.fluentPut("functionList", asaKnowledgeMessage.getFunctionList());
            List<EventData.EventMessage> answer = new ArrayList<>();
            List<EventData.EventMessage> cardList = asaKnowledgeMessage.getCardList();
            String msg = asaKnowledgeMessage.getMsg();
            // A non-blank text answer becomes the first event, ahead of any cards: msg "Hi" with
            // two cards gives three events, the text event first.
            if (StrUtil.isNotBlank(msg)) {
                EventData.EventMessage eventMessage = new EventData.EventMessage();
                eventMessage.setMessage(msg);
                eventMessage.setType(SseEventlEnum.SseEventDataTypeEnum.ANSWER.getType());
                eventMessage.setMessage_type(SseEventlEnum.EventDataMessageEnum.TEXT.getMessageType());
                answer.add(eventMessage);
            }
            if (CollUtil.isNotEmpty(cardList)) {
                answer.addAll(cardList);
            }
            jsonObject.fluentPut("answer", answer);
            this.answerWrapper = jsonObject;
        }
    }

}
