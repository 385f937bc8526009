/*
 * Query parameters for paging through one conversation's past messages by cursor and page size.
 */
package com.drarenor.athena.ania.dto;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class HisChatMessageQueryDto {

    @ApiModelProperty(value = "对话ID")
    private String conversationId;

    @ApiModelProperty(value = "消息角标")
    private Integer cursor;

    /**
     * A primitive int, so it is 0 when unset, while cursor may stay null.
     */
    @ApiModelProperty(value = "每页数量")
    private int pageSize;
}
