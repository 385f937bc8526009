/*
 * Holds a page of conversation messages and a flag for whether more pages exist, with Lombok
 * accessors and both constructors.
 */
package com.drarenor.athena.ania.vo;

import com.drarenor.athena.ania.mongo.domain.ConversationMessage;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 对话消息记录对象
 *
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ChatMessageListVo {

    @ApiModelProperty("是否还有更多")
    private boolean hasMore;

    /**
     * Under NON_NULL a null list is left out of the JSON, while hasMore, being primitive, is
     * always written.
     */
    @ApiModelProperty("消息集合")
    private List<ConversationMessage> messages;


}
