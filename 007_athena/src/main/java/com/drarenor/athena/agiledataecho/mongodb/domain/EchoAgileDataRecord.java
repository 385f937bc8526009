/*
 * Abstract base that the record controller parses bodies into. id and tenantId are @JsonIgnore, so
 * a body cannot set them and JSON output never shows them. questionInfo is left out of JSON when
 * null.
 */
package com.drarenor.athena.agiledataecho.mongodb.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Map;

import lombok.Data;
import org.springframework.data.annotation.Id;

/**
 * adt 按 messageId 存取的记录(PPT文件、对话看板、分析师报告)，按租户存于MongoDB
 */
@Data
public abstract class EchoAgileDataRecord {
    @Id
    @JsonIgnore
    private String id;

    @JsonIgnore
    private String tenantId;

    private Long messageId;

    /**
     * 问句(questionId 及其分析结果)，PPT文件与对话看板有
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<Map<String, Object>> questionInfo;
}
