/*
 * Query parameters for listing a conversation's messages, with before/after cursors and index
 * bounds for paging.
 */
package com.drarenor.athena.ania.dto.conversation;

import lombok.Data;

/**
 * 查询会话消息列表请求Dto
 */
@Data
public class ConversationMsgQueryDto {
    private String assistantId;
    private String conversationId;
    private String order = "desc"; // 默认desc
    private String beforeId;
    private Integer startIndex;
    private String afterId;
    private Integer endIndex;
    /**
     * map() compares this with the list size, so it needs a value there.
     */
    private Integer limit;
}
