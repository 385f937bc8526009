/*
 * Holds one assistant project model record as a Lombok bean with generated accessors, equality and
 * toString, plus nested intent and estimate types; fields start null except those given inline
 * defaults.
 */
package com.drarenor.athena.athenadeployer.domain;

import java.util.Date;
import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Id;

@Data
public class AssistantProjectModelPO {
    /**
     * Spring Data treats this field as the stored record's identifier.
     */
    @Id
    private String objectId;
    private String modelCode;
    private String modelName;
    private String projectCode;
    /**
     * Inline defaults apply to each new instance until a setter or mapping replaces them.
     */
    private String language = "zh_hans";
    private List<Integer> modelTypes;
    private String llmModel;
    private Integer testDataNum = 20;
    private Integer trainDataNum = 150;
    private Integer noneDataNum = 150;
    private Integer trainOptDataNum = 3;
    private String baseVersion;
    private String trainVersion;
    private Integer deployStatus;
    private Integer applyStatus;
    private Integer comparePre;
    private Integer status;
    private List<ModelIntent> modelIntents;
    private String llmPromptId;
    private String llmPrompt;
    private Estimate estimate;
    private Date createTime;
    private String originalVersion;
    private String originalModelCode;

    @Data
    public static class ModelIntent {
        private String intent;
        private RelaScene relaScene;
        private String definition;
        private String type;

        @Data
        public static class RelaScene {
            private String code;
            private String name;
        }
    }

    @Data
    public static class Estimate {
        /**
         * Rates are kept as text, so any arithmetic on them needs parsing first.
         */
        private String accuracyRate;
        private List<IntentAccuracyRate> intentAccuracyRate;
        private String llmAccuracyRate;
        private List<IntentAccuracyRate> llmIntentAccuracyRate;
        private String nluAccuracyRate;
        private String model1AccuracyRate;
        private String model2AccuracyRate;
        private List<IntentAccuracyRate> nluIntentAccuracyRate;
        /**
         * These counts are primitive ints, so they default to zero rather than null, unlike the
         * Integer fields of the outer class.
         */
        private int llmTestCount;
        private int nluTestCount;

        @Data
        public static class IntentAccuracyRate {
            private String intent;
            private String accuracyRate;
        }
    }
}
