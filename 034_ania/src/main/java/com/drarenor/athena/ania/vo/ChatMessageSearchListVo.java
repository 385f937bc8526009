/*
 * Holds a page of message search results and a flag for whether more exist, with Lombok accessors
 * and only a no-argument constructor.
 */
package com.drarenor.athena.ania.vo;

import com.drarenor.athena.ania.mongo.domain.ConversationMessageSearch;

import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.util.List;

/**
 * 对话消息记录对象
 *
 */
@Data
public class ChatMessageSearchListVo {

    @ApiModelProperty("是否还有更多")
    private boolean hasMore;

    /**
     * With no JsonInclude rule on this class, a null list is written as null instead of being left
     * out.
     */
    @ApiModelProperty("消息集合")
    private List<ConversationMessageSearch> messages;


}
