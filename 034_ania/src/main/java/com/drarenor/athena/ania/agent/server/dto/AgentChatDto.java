/*
 * Carries one agent chat request: the question message plus assistant code, local message id and
 * conversation id. Bean validation annotations make each of these four fields required, so a
 * validated request rejects a null message or blank ids; Lombok generates the accessors.
 */
package com.drarenor.athena.ania.agent.server.dto;

import com.alibaba.fastjson.JSONObject;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * <p>
 * 智能体聊天内容对象
 * </p>
 */
@Data
public class AgentChatDto implements Serializable {
    // 提问消息
    @ApiModelProperty("提问消息")
    @NotNull(message = "message is not null")
    private AgentMessageDto message;

    // 助理代号
    @ApiModelProperty("助理代号")
    @NotBlank(message = "assistantCode is not blank")
    private String assistantCode;

    // 本地消息ID
    @ApiModelProperty("本地消息ID")
    @NotBlank(message = "localMessageId is not blank")
    private String localMessageId;

    // 会话ID
    @ApiModelProperty("会话ID")
    @NotBlank(message = "conversationId is not blank")
    private String conversationId;

    /**
     * Optional free-form extension parameters; unlike the other fields it has no validation
     * constraint, so it may be null.
     */
    @ApiModelProperty("拓展参数")
    private JSONObject extInfo;
}
