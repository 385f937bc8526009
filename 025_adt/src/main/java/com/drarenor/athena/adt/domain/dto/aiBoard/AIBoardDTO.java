/*
 * Holds one board record, its message and board identifiers, status, title, preview and main
 * layouts, and a list of question entries, each of which can carry an analysis split into six
 * string-keyed maps.
 */
package com.drarenor.athena.adt.domain.dto.aiBoard;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class AIBoardDTO {
    private Long messageId;

    private String boardId;

    private Integer messageStatus;

    private String appCode;
    private String boardTitle;
    private AIBoardLayout previewLayout;
    private AIBoardLayout boardLayout;
    private List<AIBoardQuestionDTO> questionInfo;

    @Data
    public static class AIBoardQuestionDTO {
        private Long questionId;
        private String question;
        private String chartTitle;
        private String showType;
        /**
         * Lombok names this field's accessors getGetDataParams and setGetDataParams, because the
         * field name itself begins with "get".
         */
        private Map<String, Object> getDataParams;
        private Integer analyzeStatus;
        private AIBoardAnalyzeDTO analyzeResult;
        private List<String> datasetIds;
        private Long analyzeMessageId;
    }

    @Data
    public static class AIBoardAnalyzeDTO {
        /**
         * Every analysis part is an untyped map, so readers must know which keys and value types
         * to expect.
         */
        private Map<String,Object> questionAnalysic;
        private Map<String,Object> schemasCheck;
        private Map<String,Object> questionWay;
        private Map<String,Object> stepAnasisly;
        private Map<String,Object> queryPlan;
        private Map<String,Object> queryData;
    }

}
