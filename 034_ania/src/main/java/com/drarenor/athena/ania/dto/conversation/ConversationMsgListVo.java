/*
 * Builds one page of conversation messages from a query and the messages loaded for it. A list
 * longer than the limit is read as a sign of another page: map() trims it, sets hasMore, and
 * records the IDs of the first and last kept messages as paging cursors. Each message is wrapped
 * in Message, which adds the role, the assistant ID and the parsed extension JSON.
 */
package com.drarenor.athena.ania.dto.conversation;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.Getter;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 会话消息列表Vo
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConversationMsgListVo {

    private List<Message> messages;

    /**
     * Stays false unless map() finds more messages than the limit.
     */
    private Boolean hasMore = false;

    private String firstMessageId;

    private String lastMessageId;

    public static ConversationMsgListVo map(ConversationMsgQueryDto dto, List<ConversationMessage> conversationMessages) {
        ConversationMsgListVo vo = new ConversationMsgListVo();
        // Example: limit 20 with 21 messages loaded removes the element at index 20 from the
        // caller's own list, leaving 20, and sets hasMore to true. A null or empty list leaves
        // every field but hasMore null, and NON_NULL then omits them from the JSON.
        if (CollectionUtils.isNotEmpty(conversationMessages) && conversationMessages.size() > dto.getLimit()) {
            // drop the extra element fetched beyond the limit
            conversationMessages.remove(dto.getLimit().intValue());
            vo.setHasMore(true);
        }
        // The cursors follow list order, so they reflect whatever ordering the caller applied.
        if (CollUtil.isNotEmpty(conversationMessages)) {
            ConversationMessage first = conversationMessages.get(0);
            ConversationMessage last = conversationMessages.get(conversationMessages.size() - 1);
            vo.setFirstMessageId(first.getMessageId());
            vo.setLastMessageId(last.getMessageId());
            List<Message> messageList = conversationMessages.stream().map(Message::new).collect(Collectors.toList());
            vo.setMessages(messageList);
        }
        return vo;
    }

    @EqualsAndHashCode(callSuper = false)
    @Data
    public static class Message extends ConversationMessage {
        private String assistantId;

        private String role;

        // no getter: the parent's getMsgExt() returns the raw string
        @Getter(AccessLevel.NONE)
        private JSONObject msgExt;

        public Message(ConversationMessage cm) {
            // msgExt is skipped because it is a String on the parent and a JSONObject here; it is
            // filled below instead.
            BeanUtil.copyProperties(cm, this, "msgExt");
            this.assistantId = cm.getAgentId();
            // userType 1 maps to "user"; any other value maps to "assistant".
            this.role = cm.getUserType() == 1 ? "user" : "assistant";
            // A non-blank stored msgExt string takes precedence. Otherwise ext is serialized to
            // JSON text and parsed back, which turns it into a JSONObject.
            if (StrUtil.isNotBlank(cm.getMsgExt())) { // 历史拓展字段
                this.msgExt = JSONObject.parseObject(cm.getMsgExt());
            }
            else { // ext - msgExt
                String msgExt = JSONObject.toJSONString(cm.getExt());
                this.msgExt = JSONObject.parseObject(msgExt);
            }
        }
    }
}
