package com.drarenor.athena.agiledataquery.model.dataBoard;

import com.drarenor.athena.agiledataquery.model.dataCollect.DataCollectQuestions;

import java.util.List;

import lombok.Data;

/**
 * A user's data board: questions laid out on one board, in a board group.
 */
@Data
public class DataBoardConfig {

    private String boardId;

    private String boardName;

    private String groupId;

    private String asaCode;

    private String tenantId;

    private String userId;

    private String userName;

    /**
     * Board equality compares this list, whose elements match on question, scene, app and metric
     * ids only.
     */
    private List<DataCollectQuestions> dataBoardQuestions;
}
