/*
 * Board record stored in agile_echo_ai_board. It adds board id, title, status and two free-form
 * layout maps to the inherited messageId and questionInfo.
 */
package com.drarenor.athena.agiledataecho.mongodb.domain;

import java.util.Map;

import lombok.Data;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 对话看板：问句分析结果与看板布局
 */
@Data
@Document("agile_echo_ai_board")
public class EchoAIBoard extends EchoAgileDataRecord {
    private String boardId;

    private Integer messageStatus;

    private String appCode;

    private String boardTitle;

    private Map<String, Object> previewLayout;

    private Map<String, Object> boardLayout;
}
