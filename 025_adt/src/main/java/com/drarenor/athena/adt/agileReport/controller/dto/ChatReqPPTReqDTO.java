package com.drarenor.athena.adt.agileReport.controller.dto;

import java.util.Map;

import lombok.Data;

/**
 * 对话生成请求: 问题, 应用, echo 中的消息与问题 id, 扩展参数
 */
@Data
public class ChatReqPPTReqDTO {

    private String question;

    private String appCode;

    /**
     * Ids are boxed and can be null when omitted.
     */
    private Long messageId;

    private Long questionId;

    private Map<String, Object> msgExt;
}
