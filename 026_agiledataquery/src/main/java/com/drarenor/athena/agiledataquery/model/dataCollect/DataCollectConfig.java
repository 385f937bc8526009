/*
 * Lombok bean tying a board id and a boxed multi-dialogue flag to a list of DataCollectQuestions,
 * scoped by tenant, user, message type and asaCode.
 */
package com.drarenor.athena.agiledataquery.model.dataCollect;

import java.util.List;

import lombok.Data;

@Data
public class DataCollectConfig {

    /**
     * 白板id
     */
    private String boardId;

    /**
     * 是否多轮
     */
    private Boolean multiDialogue;

    /**
     * 多轮配置
     */
    private List<DataCollectQuestions> dataCollectQuestions;

    private String tenantId;

    private String userId;

    private String userName;

    private String agileDataMessageType;

    private String asaCode;
}
