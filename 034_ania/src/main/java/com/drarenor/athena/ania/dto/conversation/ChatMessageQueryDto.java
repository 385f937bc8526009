/*
 * Query for one page of messages in a conversation, read from a cursor position.
 */
package com.drarenor.athena.ania.dto.conversation;

import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ChatMessageQueryDto {

    @ApiModelProperty("对话ID")
    private String conversationId;

    @ApiModelProperty("消息角标")
    private Integer cursor;

    @ApiModelProperty("每页数量")
    private int pageSize;

    /**
     * Defaults to descending order when omitted; the all-args constructor replaces both defaults
     * with whatever it is given.
     */
    @ApiModelProperty("排序")
    private String order = "desc";

    /**
     * False by default, so the cursor's own message is left out unless asked for.
     */
    @ApiModelProperty("是否包含角标本身数据（gte，lte）")
    private Boolean includeSelf = false;
}
