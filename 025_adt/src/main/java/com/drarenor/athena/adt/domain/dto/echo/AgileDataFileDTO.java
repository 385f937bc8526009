/*
 * Holds one message's data-file payload: the message's identity and status, a list of generated
 * file records and a list of question records. Each question nests its analysis result as maps of
 * untyped values. Lombok's @Data generates accessors, equals, hashCode and toString for the outer
 * class and each nested class.
 */
package com.drarenor.athena.adt.domain.dto.echo;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class AgileDataFileDTO {
    private Long messageId;
    private String appCode;
    private Integer messageStatus;
    private String messageTopic;
    private List<AgileDataFileGenerateDTO> pptInfo;
    private List<AgileDataFileQuestionDTO> questionInfo;

    @Data
    public static class AgileDataFileQuestionDTO {
        private Long questionId;
        private String question;
        private String title;
        /**
         * As a Boolean wrapper, this can be null as well as true or false.
         */
        private Boolean lock;
        private Integer analyzeStatus;
        private AgileDataFileAnalyzeDTO analyzeResult;
        private List<String> datasetIds;
        private String snapshotId;
        private String summarizeData;
        private Long analyzeMessageId;
    }

    @Data
    public static class AgileDataFileAnalyzeDTO {
        /**
         * Each analysis map is free-form, so its keys and value types are not checked here.
         */
        private Map<String, Object> questionAnalysic;
        private Map<String, Object> schemasCheck;
        private Map<String, Object> questionWay;
        private Map<String, Object> queryPlan;
        private Map<String, Object> stepAnasisly;
        private Map<String, Object> queryData;
    }

    @Data
    public static class AgileDataFileGenerateDTO {
        private Long pptId;
        private String generateStatus;
        private String pptUrl;
        private String pptPreviewUrl;
        private String pptDocId;
        private String pptName;
        /**
         * Dates are held as plain strings, and this class enforces no format.
         */
        private String createDate;
        private String expireDate;
        private String pptPageSize;
    }
}
