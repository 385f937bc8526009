/*
 * Describes a question-and-answer board with its id, name, multi-dialogue flag and questions, each
 * holding a snapshot id, display type and solution step map.
 */
package com.drarenor.athena.show.manager.themeMap.domain;

import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * 问答题板
 */
@Data
public class ThemeMapBoardDTO {
    private String boardId;
    private String boardName;
    private Boolean multiDialogue;
    private List<DataBoardQuestion> dataBoardQuestions;//一个问题对象

    @Data
    public static class DataBoardQuestion {
        private String questionId;
        private String question;
        private String snapshotId;
        private Integer showType;
        private Map<String, Object> solutionStep;
    }
}
