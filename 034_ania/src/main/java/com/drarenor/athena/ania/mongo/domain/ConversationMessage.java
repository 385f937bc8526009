/*
 * Mongo document for one conversation message, with two ways to create it and two normalising
 * steps. The constructor records a user's question from a chat request, and conversationReceive
 * builds a message sent in from elsewhere with a new snowflake id; both set status 1 and use equal
 * create and update times. initContent and initData fill content, msgBody, ext or msgExt from the
 * others when missing, so a message stored in IM form or in shown form can be read in both.
 */
package com.drarenor.athena.ania.mongo.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.common.ImConstants;
import com.drarenor.athena.ania.dto.ConversationReceiveDto;
import com.drarenor.athena.ania.knowledge.server.dto.HisAssistantChatDto;
import com.drarenor.athena.ania.util.IdSnowflake;
import com.drarenor.athena.appcore.auth.domain.AuthoredUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A message of a conversation: question (userType 1) or answer (userType 2), in the order of index.
 * content holds the parts shown ({type:text,text} or {type:card,content}), headerInfos the flow
 * steps and followUp the suggested questions; msgBody/msgExt are the IM form of the message.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Document("conversation_message")
public class ConversationMessage {

    @Id
    private String id;

    private String messageId;

    private String replyId;

    private String localMessageId;

    private String conversationId;

    private String sectionId;

    private String agentId;

    private String tenantId;

    private String userId;

    /**
     * The constructor always sets 1; conversationReceive copies whatever the sender passes.
     */
    private Integer userType;

    private Integer index;

    private String msgType;

    private JSONObject msgBody;

    private String msgExt;

    private Map ext;

    private List<Map> content;

    private List<Map> headerInfos;

    private List<Map> followUp;

    private Integer feedback;

    private Integer source;

    /** 1 sent, 3 stopped by the user */
    private Integer status;

    private Long createTime;

    private Long updateTime;

    /**
     * The question a user asks in a chat.
     */
    public ConversationMessage(String messageId, String sectionId, HisAssistantChatDto question, AuthoredUser user) {
        // messageId and sectionId come from the caller; question and user must not be null, since
        // both are read without checks.
        this.messageId = messageId;
        this.sectionId = sectionId;
        this.conversationId = question.getConversationId();
        this.agentId = question.getAssistantCode();
        this.localMessageId = question.getLocalMessageId();
        this.tenantId = user.getTenantId();
        this.userId = user.getUserId();
        this.userType = 1;
        this.status = 1;
        HisAssistantChatDto.Message message = question.getMessage();
        if (message != null) {
            // A blank type falls back to the IM text type, and msgBody keeps only the text
            // whatever the type is.
            this.msgType = StringUtils.defaultIfBlank(message.getType(), ImConstants.ImMsgTypeEnum.TEXT.getTypeChar());
            this.msgBody = new JSONObject().fluentPut("text", message.getText());
            this.msgExt = message.getExt();
        }
        // One clock reading gives both times, so a new question has updateTime equal to
        // createTime.
        this.createTime = System.currentTimeMillis();
        this.updateTime = this.createTime;
    }

    /**
     * A message that another program sends into the conversation.
     */
    public static ConversationMessage conversationReceive(ConversationReceiveDto dto, Conversation conversation) {
        // One clock reading gives both times; userType is taken as given, and a blank message type
        // defaults to the IM custom type.
        long now = System.currentTimeMillis();
        return ConversationMessage.builder()
                .messageId(IdSnowflake.snowflakeIdStr())
                .localMessageId(dto.getLocalMessageId())
                .conversationId(conversation.getConversationId())
                .sectionId(conversation.getSectionId())
                .agentId(conversation.getAgentId())
                .tenantId(dto.getTenantId())
                .userId(dto.getUserId())
                .userType(dto.getUserType())
                .msgType(StringUtils.defaultIfBlank(dto.getMsgType(), ImConstants.ImMsgTypeEnum.CUSTOM.getTypeChar()))
                .content(dto.getContent())
                .msgExt(dto.getMsgExt())
                .status(1)
                .createTime(now)
                .updateTime(now)
                .build();
    }

    /**
     * Builds the shown content from the IM body when the message has none; returns this message.
     */
    public ConversationMessage initContent() {
        // Runs only when there is no shown content and the body is not empty, so existing content
        // is never replaced. Example: msgBody {text:"hi"} gives content [{type:text,text:"hi"}];
        // msgBody {a:1} gives [{type:card,content:{a:1}}].
        if ((content == null || content.isEmpty()) && msgBody != null && !msgBody.isEmpty()) {
            Map<String, Object> part = new HashMap<>(2);
            if (msgBody.containsKey("text")) {
                part.put("type", "text");
                part.put("text", msgBody.getString("text"));
            } else {
                part.put("type", "card");
                // The card part holds the same JSONObject reference as msgBody.
                part.put("content", msgBody);
            }
            content = new ArrayList<>();
            content.add(part);
        }
        return this;
    }

    /**
     * Keeps ext and msgExt alike and fills the IM body from a text content.
     */
    public void initData() {
        // At most one direction runs: when both are set, or both are empty, nothing changes. When
        // ext is missing, msgExt must be JSON object text, or the parse throws.
        if (ext == null && StringUtils.isNotBlank(msgExt)) {
            ext = JSON.parseObject(msgExt);
        } else if (ext != null && StringUtils.isBlank(msgExt)) {
            msgExt = JSON.toJSONString(ext);
        }
        // Only the first text part is used; content without a text part leaves msgBody null, and
        // an existing msgBody is never replaced.
        if (msgBody == null && content != null) {
            content.stream().filter(part -> "text".equals(part.get("type"))).findFirst()
                    .ifPresent(part -> msgBody = new JSONObject().fluentPut("text", part.get("text")));
        }
    }
}
