/*
 * Turns a stored conversation message into a reply object that fills the inherited message-log
 * fields and adds the section, header, content, follow-up and role fields. Jackson drops null
 * fields from the output.
 */
package com.drarenor.athena.ania.dto;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.entity.ImMessageLog;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;
import java.util.Map;
import java.util.Objects;

@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class HisConversationMessageDto extends ImMessageLog {

    private String sectionId;

    private List<Map> headerInfos;

    private List<Map> content;

    private List<Map> followUp;

    private String role;

    public HisConversationMessageDto(ConversationMessage conversationMsg){
        this.headerInfos = conversationMsg.getHeaderInfos();
        this.content = conversationMsg.getContent();
        this.followUp = conversationMsg.getFollowUp();
        // userType 1 marks a message sent by the user
        this.role = Objects.equals(Integer.valueOf(1), Integer.valueOf(conversationMsg.getUserType()))? "user" : "assistant";
        this.sectionId = conversationMsg.getSectionId();

        // The creation time becomes the message timestamp.
        super.setMsgTimestamp(conversationMsg.getCreateTime());
        super.setMsgType(conversationMsg.getMsgType());
        super.setMsgidServer(conversationMsg.getMessageId());
        // The same message id fills both the server and the client id.
        super.setMsgidClient(conversationMsg.getMessageId());
        super.setMsgBody(conversationMsg.getMsgBody());
        // The ext map is wrapped in a fastjson JSONObject to match the inherited field's type.
        super.setMsgExt(new JSONObject(conversationMsg.getExt()));
        super.setFromUserId(conversationMsg.getUserId());
    }
}
