/*
 * Holds one assistant answer message (ids, content, head info, a cancel flag, attachments and
 * event lists) as a Lombok bean with accessors, equals, hashCode, toString, a builder and both
 * constructors.
 */
package com.drarenor.athena.ania.dto;

import com.alibaba.fastjson.JSONArray;
import com.drarenor.athena.ania.knowledge.server.dto.EventData;

import io.swagger.annotations.ApiModelProperty;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AnswerMessageVo {
    @ApiModelProperty("内容ID")
    private String id;
    @ApiModelProperty("本地消息ID")
    private String msgId;
    @ApiModelProperty("知识助理的code")
    private String assistantCode;
    @ApiModelProperty("回答内容 {\\\"text\\\":\\\"markdown\\\",\\\"card\\\":[{}]}")
    private String content;
    @ApiModelProperty("头部内容 [{\\\"type\\\":\\\"function\\\",\\\"info\\\":[{}]}]")
    private String headInfo;
    @ApiModelProperty("是否主动终止")
    private Boolean canceled = false;
    private String msg;
    /**
     * A fastjson JSONArray, so its elements are untyped and read by index or cast.
     */
    private JSONArray referencedAttachments;
    private List<EventData.EventMessage> functionList;
    private List<EventData.EventMessage> cardList;
}
