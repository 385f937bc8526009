/*
 * Mirrors a nested reply: code and msg at the top level, then data.recognitionResult holding the
 * recognized question, its dataset list and params. Any level may be null when the payload lacks
 * it, so readers check each step.
 */
package com.drarenor.athena.adt.domain.dto.schema;

import java.util.List;
import java.util.Map;

import lombok.Data;

/**
 * 分析师问答的问题识别结果
 */
@Data
public class AutoDataQuestionResDTO {

    private Integer code;

    private String msg;

    private AutoDataQuestion data;

    @Data
    public static class AutoDataQuestion {

        private RecognitionResult recognitionResult;

        @Data
        public static class RecognitionResult {

            private String question;

            private List<Map<String, Object>> datasetList;

            private Map<String, Object> params;
        }
    }
}
